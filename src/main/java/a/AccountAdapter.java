/*
 * Shows ContactSource objects as single-line list rows, each row giving the source's display name
 * with the authenticator's icon at its start when there is one.
 */
package a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ads.core.ContactSource;

import java.util.ArrayList;

/**
 * A row an account: its name, with its icon when it has one.
 */
public class AccountAdapter extends ArrayAdapter<ContactSource> {

    public AccountAdapter(Context context, ArrayList<ContactSource> accounts) {
        super(context, android.R.layout.simple_list_item_1, accounts);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The platform layout simple_list_item_1 is a single TextView, so the cast holds; the
        // superclass reuses or inflates the view and sets the item's toString text, which the next
        // line replaces.
        TextView row = (TextView) super.getView(position, view, parent);
        ContactSource account = getItem(position);
        row.setText(account.getDisplayName());
        // A null icon also clears any drawable left on a reused row.
        row.setCompoundDrawablesWithIntrinsicBounds(account.getIcon(), null, null, null);
        return row;
    }
}

/*
 * Backs a list with two lists of ContactEntry: contacts holds every entry in its current sort
 * order, and shown is the subset that passes the filter, rebuilt by refresh. Every position,
 * selection index and getItem call refers to shown, so after any change to filter, order or
 * contents, refresh must run before positions are used again. Selection is stored on the entries
 * themselves, so it survives filter changes and re-sorts.
 */
package app.ads.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.fragments.DuplicateContactsHomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rows of ContactEntry. Positions are those of the rows shown: all contacts, only those with
 * copies, or only the selected ones. Copies are marked with their own background.
 */
public class DuplicateListAdapter extends BaseAdapter {
    public static final int SHOW_ALL = 0;
    public static final int SHOW_DUPLICATES = 1;
    public static final int SHOW_SELECTED = 2;

    public Activity activity;
    /**
     * The list given to the constructor is kept by reference and changed in place by setEntries
     * and sort.
     */
    public ArrayList contacts;
    public ArrayList shown = new ArrayList();
    public int filter = SHOW_ALL;
    /**
     * editMode starts true, so the checkboxes show until disableEditMode is called.
     */
    public boolean editMode = true;

    public DuplicateListAdapter(Activity activity, ArrayList contacts) {
        this.activity = activity;
        this.contacts = contacts;
        refresh();
    }

    /**
     * Keeps the list object that the caller handed in, so its indexes stay valid.
     */
    public void setEntries(ArrayList entries) {
        // entries must be a different object from contacts; otherwise clearing contacts would also
        // empty the list that addAll copies from.
        contacts.clear();
        contacts.addAll(entries);
        refresh();
    }

    public void refresh() {
        shown.clear();
        for (Object o : contacts) {
            ContactEntry entry = (ContactEntry) o;
            // An entry counts as a duplicate when it is a copy or has copies, so SHOW_DUPLICATES
            // lists parents together with their children.
            if (filter == SHOW_ALL
                    || (filter == SHOW_DUPLICATES && (entry.hasParent() || !entry.getChildren().isEmpty()))
                    || (filter == SHOW_SELECTED && entry.isSelected())) {
                shown.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the contacts again, as after a delete.
     */
    public void reload() {
        // The scan runs on the calling thread.
        setEntries(ContactScanTask.scan(activity, DuplicateContactsHomeFragment.contactSources));
    }

    public void toggleItem(int position) {
        ContactEntry entry = (ContactEntry) getItem(position);
        entry.setSelected(!entry.isSelected());
        // This only redraws: under SHOW_SELECTED, a row that is deselected stays listed until the
        // next refresh.
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        // Every contact is changed, not just those shown, and refresh then brings SHOW_SELECTED up
        // to date.
        for (Object o : contacts) {
            ((ContactEntry) o).setSelected(selected);
        }
        refresh();
    }

    public void setDuplicatesVisible(boolean onlyDuplicates) {
        filter = onlyDuplicates ? SHOW_DUPLICATES : SHOW_ALL;
        refresh();
    }

    public void showAll() {
        filter = SHOW_ALL;
        refresh();
    }

    public void showSelected() {
        filter = SHOW_SELECTED;
        refresh();
    }

    /**
     * By name keeps each group together under its parent's name; otherwise by number.
     */
    public void sort(final boolean byName) {
        Collections.sort(contacts, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                ContactEntry first = (ContactEntry) a;
                ContactEntry second = (ContactEntry) b;
                // Sorting works on contacts; refresh then rebuilds shown in the new order.
                return byName ? first.getSortKeyPrefix().compareTo(second.getSortKeyPrefix())
                        : first.getSortKey().compareTo(second.getSortKey());
            }
        });
        refresh();
    }

    public int toContactIndex(int position) {
        // Maps a shown position to the entry's index in the full list; under SHOW_DUPLICATES,
        // position 0 may be index 5.
        return contacts.indexOf(getItem(position));
    }

    public void enableEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    public void disableEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    /**
     * Returns indexes into shown, not into contacts, as boxed Integers; they stay valid only until
     * the next refresh.
     */
    public ArrayList getSelectedPositions() {
        ArrayList positions = new ArrayList();
        for (int i = 0; i < shown.size(); i++) {
            if (((ContactEntry) shown.get(i)).isSelected()) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the rows are refreshed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A reused row keeps its views, and every one of them is reset below so nothing from
            // the previous entry remains.
            view = activity.getLayoutInflater().inflate(R.layout.contact_row, parent, false);
        }
        ContactEntry entry = (ContactEntry) getItem(position);
        ContactEntry.loadContactPhoto(activity, entry);
        ((ImageView) view.findViewById(R.id.contact_photo)).setImageBitmap(entry.getPhoto());
        ((TextView) view.findViewById(R.id.contact_title)).setText(entry.getTitle());
        ((TextView) view.findViewById(R.id.contact_subtitle)).setText(entry.getSource() == null
                ? entry.getSubtitle() : entry.getSubtitle() + " (" + entry.getSource().getDisplayName() + ")");
        CheckBox check = view.findViewById(R.id.contact_check);
        check.setChecked(entry.isSelected());
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Children get the duplicate color; parents and single contacts are transparent, which
        // also clears the color on a reused row.
        view.setBackgroundColor(entry.hasParent() ? ContextCompat.getColor(activity, R.color.duplicate) : Color.TRANSPARENT);
        return view;
    }
}

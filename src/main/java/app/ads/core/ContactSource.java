/*
 * Describes an account that holds contacts by its name and AuthenticatorDescription. It builds the
 * string key under which sources are kept in a map, so that provider rows can be matched to their
 * account by account type and name.
 */
package app.ads.core;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An account that contacts belong to. The phone itself is the source with no authenticator.
 */
public class ContactSource {
    public Context context;
    public String name;
    public AuthenticatorDescription authenticator;

    public ContactSource(Context context, String name, AuthenticatorDescription authenticator) {
        this.context = context;
        this.name = name;
        this.authenticator = authenticator;
    }

    /**
     * Rows with no account type belong to the phone, whatever their account name.
     */
    public static String createKey(String name, String type) {
        if (type == null || type.length() == 0) {
            return "PHONE";
        }
        // Type T with name N gives "T:N".
        return type + ":" + name;
    }

    public static String getKey(ContactSource source) {
        // Uses the authenticator's type, so a source without an authenticator gets the key "PHONE"
        // and matches rows that have no account type.
        return createKey(source.name, source.authenticator == null ? null : source.authenticator.type);
    }

    public static AuthenticatorDescription findAuthenticator(String type, AuthenticatorDescription[] types) {
        for (AuthenticatorDescription description : types) {
            // Returns the first description whose type matches, or null when none does.
            if (description.type.equals(type)) {
                return description;
            }
        }
        return null;
    }

    public static String getAccountName(ContactSource source) {
        return source.name;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * The authenticator's icon, or null for the phone or when its package has none.
     */
    public Drawable getIcon() {
        if (authenticator == null || authenticator.iconId == 0) {
            return null;
        }
        // The icon is loaded from the authenticator's own package through the PackageManager.
        return context.getPackageManager().getDrawable(authenticator.packageName, authenticator.iconId, null);
    }
}

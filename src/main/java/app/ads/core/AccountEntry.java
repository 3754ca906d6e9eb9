/*
 * Value object that names an account, or the SIM. As a CharSequence it passes every call on to its
 * name, so it can be given to views that take text.
 */
package app.ads.core;

/**
 * An account that raw contacts belong to, or the SIM card. It reads as its name, so a list of
 * them can be shown as they are.
 */
public class AccountEntry implements CharSequence {
    public static final AccountEntry SIM = new AccountEntry("SIM", null);

    public String name;
    public String type;

    public AccountEntry(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountEntry)) {
            return false;
        }
        AccountEntry other = (AccountEntry) o;
        // Both name and type must match, and a null type matches only another null type; SIM and
        // an entry named "SIM" with a type are therefore not equal.
        return name.equals(other.name) && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        // Hashing by name alone fits equals, because equal entries always share a name.
        return name.hashCode();
    }

    @Override
    public int length() {
        return name.length();
    }

    @Override
    public char charAt(int index) {
        return name.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return name.subSequence(start, end);
    }

    @Override
    public String toString() {
        return name;
    }
}

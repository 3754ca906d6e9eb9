/*
 * Holds one email address string and an integer type code, both public and mutable.
 */
package app.ads.core;

public class EmailAddress {
    public String value;
    public int type;

    public EmailAddress(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }
}

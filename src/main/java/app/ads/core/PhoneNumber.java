/*
 * Holds one phone number string and an integer type code, both public and mutable.
 */
package app.ads.core;

public class PhoneNumber {
    public String value;
    public int type;

    public PhoneNumber(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Plain holder for one phone number; ContactWriter reads it from a ContactEntry's entries, maps
 * type to a vCard TEL type and writes data as the number.
 */
package app.ads.core;

/**
 * One phone number of a contact, with its type and label as the provider gives them.
 */
public class ContactDetail {
    public int type;
    public String label;
    public String data;

    public ContactDetail(int type, String label, String data) {
        this.type = type;
        this.label = label;
        this.data = data;
    }
}

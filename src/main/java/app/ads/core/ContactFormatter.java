/*
 * Base for the export formats. A subclass turns a ContactRecord into the bytes of one record, and
 * fields flattens any record into the same fixed list of label and value pairs, so a header built
 * from one record lines up with the values of every other. The helpers return null for absent data
 * so that formats write an empty cell.
 */
package app.ads.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a contact into the bytes of one export record.
 */
public abstract class ContactFormatter {

    /**
     * indexInFile is the record's place in the current file, index its place in the whole export.
     */
    public abstract byte[] format(ContactRecord record, int indexInFile, int index);

    /**
     * Label and value of every part of a record, the same labels in the same order each time.
     */
    public static ArrayList<String[]> fields(ContactRecord r) {
        ArrayList<String[]> f = new ArrayList<>();
        ContactRecord.Phones p = r.phones;
        // labels and values are parallel arrays, where entry i of one names entry i of the other;
        // a new field must go at the same index in both.
        String[] labels = {"Name", "Prefix", "Given name", "Middle name", "Family name", "Suffix", "Mobile",
                "Home phone", "Home phone 2", "Work phone", "Work mobile", "Main phone", "Company main", "Home fax",
                "Work fax", "Other fax", "Pager", "Work pager", "Assistant", "Callback", "Car", "ISDN", "MMS",
                "Radio", "Telex", "TTY/TDD", "Other phone"};
        String[] values = {r.displayName, r.prefix, r.givenName, r.middleName, r.familyName, r.suffix, p.mobile,
                p.home, p.secondHome, p.work, p.workMobile, p.main, p.companyMain, p.homeFax, p.workFax,
                p.otherFax, p.pager, p.workPager, p.assistant, p.callback, p.car, p.isdn, p.mms, p.radio,
                p.telex, p.ttyTdd, p.other};
        for (int i = 0; i < labels.length; i++) {
            f.add(new String[]{labels[i], values[i]});
        }
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < p.numbers.size(); i++) {
            // A number with no label is written bare; label L with number 555 becomes "L 555".
            // labels needs at least as many entries as numbers, because both are read by the same
            // index.
            parts.add(p.labels.get(i) == null ? p.numbers.get(i) : p.labels.get(i) + " " + p.numbers.get(i));
        }
        f.add(new String[]{"Other numbers", join(parts)});
        // parts is reused for each list field, so it is cleared first; join has already turned its
        // previous contents into a string.
        parts.clear();
        for (ContactRecord.Email email : r.emails) {
            parts.add(email.address);
        }
        f.add(new String[]{"Emails", join(parts)});
        f.add(new String[]{"Home address", address(r.homeAddress)});
        f.add(new String[]{"Work address", address(r.workAddress)});
        f.add(new String[]{"Other address", address(r.otherAddress)});
        parts.clear();
        for (ContactRecord.Address a : r.extraAddresses) {
            parts.add(address(a));
        }
        f.add(new String[]{"More addresses", join(parts)});
        f.add(new String[]{"Organization", organization(r.workOrganization)});
        parts.clear();
        for (ContactRecord.Organization o : r.organizations) {
            parts.add(organization(o));
        }
        f.add(new String[]{"More organizations", join(parts)});
        f.add(new String[]{"Websites", join(r.websites)});
        f.add(new String[]{"Birthday", r.birthday});
        f.add(new String[]{"Anniversary", r.anniversary});
        parts.clear();
        for (int i = 0; i < r.eventDates.size(); i++) {
            // Event labels and dates are paired by index, so the two lists must have the same
            // length.
            parts.add(r.eventLabels.get(i) + " " + r.eventDates.get(i));
        }
        f.add(new String[]{"Events", join(parts)});
        f.add(new String[]{"Note", r.note});
        f.add(new String[]{"Photo", r.photoName});
        return f;
    }

    public static String join(List<String> parts) {
        // An empty list gives null rather than an empty string, so the field counts as absent.
        return parts.isEmpty() ? null : String.join("; ", parts);
    }

    public static String address(ContactRecord.Address a) {
        if (a == null) {
            return null;
        }
        // A formatted address is used instead of the parts, with line breaks turned into spaces so
        // it stays on one line of the export.
        if (a.formatted != null) {
            return a.formatted.replace('\n', ' ');
        }
        ArrayList<String> parts = new ArrayList<>();
        for (String part : new String[]{a.street, a.poBox, a.neighborhood, a.city, a.region, a.postcode, a.country}) {
            if (part != null) {
                parts.add(part);
            }
        }
        // Null parts are skipped, so street "1 Main St" and city "Springfield" give "1 Main St,
        // Springfield"; an address with no parts gives an empty string, not null.
        return String.join(", ", parts);
    }

    public static String organization(ContactRecord.Organization o) {
        if (o == null) {
            return null;
        }
        // Title T and company C give "T, C"; with no title only the company is returned, which may
        // itself be null.
        return o.title == null ? o.company : o.title + ", " + o.company;
    }
}

/*
 * Builds each vCard in memory as CRLF-ended lines and writes it to the caller's stream as UTF-8 in
 * a single write; the caller owns the stream and closes it. Only the display name, phone numbers
 * and emails are written.
 */
package app.ads.core;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Appends contacts to a vCard 3.0 file.
 */
public class ContactWriter {

    /**
     * Writes the contact's name, its numbers with their types and its emails when it has them.
     * Returns true once a card is in the stream; callers hand that back in with the next contact,
     * and every card after the first starts on a fresh line of its own.
     */
    public static boolean writeContact(Context context, OutputStream out, ContactEntry entry, boolean written) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (written) {
            sb.append("\r\n");
        }
        String name = escape(entry.getDisplayName());
        sb.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        sb.append("FN:").append(name).append("\r\n");
        // The structured name takes the whole display name as its first part and leaves the other
        // four parts empty.
        sb.append("N:").append(name).append(";;;;\r\n");
        for (Object o : entry.getEntries()) {
            ContactDetail detail = (ContactDetail) o;
            // One TEL line per number; a mobile number 555 becomes "TEL;TYPE=CELL:555".
            sb.append("TEL;TYPE=").append(phoneType(detail.type)).append(':').append(escape(detail.data)).append("\r\n");
        }
        if (entry.getEmails() != null) {
            for (Object o : entry.getEmails()) {
                sb.append("EMAIL;TYPE=INTERNET:").append(escape(((EmailAddress) o).getValue())).append("\r\n");
            }
        }
        sb.append("END:VCARD\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    public static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME: return "HOME";
            case Phone.TYPE_MOBILE: return "CELL";
            case Phone.TYPE_WORK: return "WORK";
            case Phone.TYPE_FAX_WORK: return "WORK,FAX";
            case Phone.TYPE_FAX_HOME: return "HOME,FAX";
            case Phone.TYPE_PAGER: return "PAGER";
            // Any type not listed above, including custom types, is written as VOICE.
            default: return "VOICE";
        }
    }

    public static String escape(String value) {
        // Backslashes are escaped first, otherwise the backslashes added for commas and semicolons
        // would be doubled; "a;b" becomes "a\;b", and null becomes empty.
        return value == null ? "" : value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }
}

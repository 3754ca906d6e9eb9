/*
 * Turns one contact record into UTF-8 text. It walks the label-and-value pairs from fields and
 * writes a CRLF-ended "label: value" line for each.
 */
package app.ads.core;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * A block of labelled lines a contact, holding only the parts that it has.
 */
public class TxtFormatter extends ContactFormatter {
    public Context context;

    public TxtFormatter(Context context) {
        this.context = context;
    }

    @Override
    public byte[] format(ContactRecord record, int indexInFile, int index) {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields(record)) {
            // Pairs with a null or empty value are skipped, so a contact without a phone gets no
            // phone line at all.
            if (field[1] != null && field[1].length() > 0) {
                sb.append(field[0]).append(": ").append(field[1]).append("\r\n");
            }
        }
        // The extra CRLF leaves a blank line after every record, which separates records when
        // their bytes are joined.
        return sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }
}

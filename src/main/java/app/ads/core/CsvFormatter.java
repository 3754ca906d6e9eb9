/*
 * Writes one CSV line per record from ContactFormatter.fields, with the labels put in front as a
 * header line when the record is the first in its file.
 */
package app.ads.core;

import java.nio.charset.StandardCharsets;

/**
 * One CSV line a contact, after a header line at the start of each file.
 */
public class CsvFormatter extends ContactFormatter {

    @Override
    public byte[] format(ContactRecord record, int indexInFile, int index) {
        StringBuilder header = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (String[] field : fields(record)) {
            header.append(header.length() == 0 ? "" : ",").append(quote(field[0]));
            line.append(line.length() == 0 ? "" : ",").append(quote(field[1]));
        }
        String text = (indexInFile == 0 ? header + "\r\n" : "") + line + "\r\n";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String quote(String value) {
        // Null becomes an empty unquoted cell; any other value is quoted with inner quotes
        // doubled, so say "hi" becomes "say ""hi""".
        return value == null ? "" : "\"" + value.replace("\"", "\"\"") + "\"";
    }
}

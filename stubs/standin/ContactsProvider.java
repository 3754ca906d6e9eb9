package standin;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which is not
 * rebuilt here: raw contacts, their data rows and a contacts view in an in-memory SQLite
 * database. A contact is one raw contact, so contact_id is the raw contact's id. Queries hand
 * the caller's own selection, arguments and sort order to SQLite. Photos: none.
 */
public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";

    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
                + "account_type TEXT, display_name TEXT)");
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT"
                + columns + ")");
        db.execSQL("CREATE VIEW raw_view AS SELECT _id, _id AS contact_id, account_name, account_type, display_name, "
                + "display_name AS display_name_primary FROM raw_contacts");
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, 'lookup-' || _id AS lookup FROM raw_contacts");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, r._id AS contact_id, r.display_name, "
                + "'lookup-' || r._id AS lookup, r.account_name, r.account_type "
                + "FROM data JOIN raw_contacts r ON data.raw_contact_id = r._id");
        return true;
    }

    /**
     * The view that a URI reads and the mimetype that it is limited to, or null for a URI that
     * this stand-in does not serve (such as a contact's photo).
     */
    public static String[] target(Uri uri) {
        String path = uri.getPath();
        // Only these exact paths are served; Android's contacts provider also answers item URIs
        // such as /raw_contacts/5, which give null here.
        switch (path) {
            case "/raw_contacts": return new String[]{"raw_view", null};
            case "/contacts": return new String[]{"contacts_view", null};
            case "/data": return new String[]{"data_view", null};
            case "/data/phones": return new String[]{"data_view", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            case "/data/emails": return new String[]{"data_view", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
            case "/data/postals": return new String[]{"data_view", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        if (target == null) {
            return null;
        }
        ArrayList<String> args = new ArrayList<>();
        String where = selection;
        if (target[1] != null) {
            args.add(target[1]);
            where = "mimetype=?" + (selection == null ? "" : " AND (" + selection + ")");
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return db.query(target[0], projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    /**
     * Raw contacts (account_name, account_type) and data rows (raw_contact_id, mimetype, data1 to
     * data15). A structured name row gives its raw contact its display name.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("/raw_contacts".equals(uri.getPath())) {
            // An account name without a type is stored here as given; Android's provider rejects a
            // raw contact that names only one of the two.
            return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", "account_name", values));
        }
        // Every other URI, /contacts included, adds a data row here, while Android's provider
        // refuses inserts into /contacts.
        long id = db.insertOrThrow("data", null, values);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            name.put("display_name", values.getAsString("data1"));
            db.update("raw_contacts", name, "_id=?", new String[]{values.getAsString("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Deletes the raw contacts that the selection picks (it may name contact_id), with their data.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!"/raw_contacts".equals(uri.getPath())) {
            throw new UnsupportedOperationException("delete " + uri);
        }
        // Rows go at once here; Android's provider, unless the caller is a sync adapter, only
        // marks raw contacts deleted.
        int count = db.delete("raw_contacts", "_id IN (SELECT _id FROM raw_view"
                + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
        db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw here, whereas Android's provider applies them.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type here; Android's provider reports one for each URI it serves.
        return null;
    }

    /**
     * Inserts the contacts of a seed file, a line each: account name;account type;name;numbers
     * (comma separated, the first a mobile number, the others home numbers). An empty account
     * is the phone's own. Returns the accounts named, in order, for the caller to register.
     */
    public static ArrayList<Account> seed(ContentResolver resolver, InputStream in) throws IOException {
        ArrayList<Account> accounts = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(";", -1);
            ContentValues raw = new ContentValues();
            if (!fields[0].isEmpty()) {
                raw.put("account_name", fields[0]);
                raw.put("account_type", fields[1]);
                Account account = new Account(fields[0], fields[1]);
                if (!accounts.contains(account)) {
                    accounts.add(account);
                }
            }
            long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
            insertData(resolver, id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, fields[2], null);
            String[] numbers = fields[3].split(",");
            for (int i = 0; i < numbers.length; i++) {
                insertData(resolver, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, numbers[i].trim(), i == 0 ? "2" : "1");
            }
        }
        return accounts;
    }

    public static void insertData(ContentResolver resolver, long rawContactId, String mimetype, String data1, String data2) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawContactId);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}

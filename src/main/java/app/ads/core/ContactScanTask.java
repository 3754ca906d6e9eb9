/*
 * Reads every phone-number data row from the contacts provider and builds one ContactEntry per
 * contact id with all its numbers. It then links contacts that share a number: the first contact
 * seen with a number owns it, and any later contact that holds an owned number becomes that
 * owner's child. As a task, it runs scan in the background against the fragment's contactSources
 * and gives the result to the fragment's adapter.
 */
package app.ads.core;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.cynorex.duplicatecontactsremover.activities.MainActivity;
import com.cynorex.duplicatecontactsremover.fragments.DuplicateContactsHomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone numbers of all contacts and fills the fragment's adapter with one entry per
 * contact, copies joined under the first contact that has the same number.
 */
public class ContactScanTask extends AsyncTask {
    public DuplicateContactsHomeFragment fragment;
    public Context context;

    public ContactScanTask(DuplicateContactsHomeFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    /**
     * Contacts come in id order, so the oldest contact of a group is its parent; the later copies
     * become its children and start selected. The result is in getSortKey order.
     */
    public static ArrayList scan(Context context, Map sources) {
        LinkedHashMap<Long, ContactEntry> contacts = new LinkedHashMap<>();
        String[] projection = MainActivity.CONTACT_PROJECTION;
        // Rows are sorted by projection[0], the id read below, so each contact's rows arrive
        // together and lower ids are seen first.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, projection[0]);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Dashes, spaces and parentheses are removed, so "(555) 123-4567" and "555
                // 1234567" compare as the same number; a null number becomes empty.
                String number = AppUtils.valueOrDefault(cursor.getString(4), "")
                        .replaceAll("-", "").replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "");
                ContactEntry entry = contacts.get(id);
                if (entry == null) {
                    // A contact's account is taken from its first row only, and it is null when
                    // the map holds no source under that key.
                    ContactSource source = (ContactSource) sources.get(ContactSource.createKey(cursor.getString(6), cursor.getString(7)));
                    contacts.put(id, new ContactEntry(id, AppUtils.valueOrDefault(cursor.getString(1), ""),
                            cursor.getInt(2), cursor.getString(3), number, cursor.getString(5), source));
                } else {
                    entry.addEntry(cursor.getInt(2), cursor.getString(3), number);
                }
            }
            cursor.close();
        }
        HashMap<Object, ContactEntry> owners = new HashMap<>();
        for (ContactEntry entry : contacts.values()) {
            ContactEntry owner = null;
            // The first number that is already owned picks the parent, even when other numbers
            // belong to other owners.
            for (Object number : entry.getKeySet()) {
                if (owner == null) {
                    owner = owners.get(number);
                }
            }
            if (owner != null) {
                owner.addChild(entry);
                entry.setSelected(true);
            } else {
                // Only contacts that become owners register their numbers, so a child's extra
                // numbers never pull a third contact into the group.
                for (Object number : entry.getKeySet()) {
                    owners.put(number, entry);
                }
            }
        }
        ArrayList list = new ArrayList(contacts.values());
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return ((ContactEntry) a).getSortKey().compareTo(((ContactEntry) b).getSortKey());
            }
        });
        return list;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return scan(context, DuplicateContactsHomeFragment.contactSources);
    }

    @Override
    public void onPostExecute(Object result) {
        fragment.getContactAdapter().setEntries((ArrayList) result);
    }
}

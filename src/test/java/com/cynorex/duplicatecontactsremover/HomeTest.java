/*
 * Exercises the home fragment of the launcher. The contacts provider is seeded, the activity is
 * launched, background tasks are drained, and the fragment's adapter is read. The tests cover
 * selection and menu toggles and three delete outcomes: with a backup, without one, and when the
 * provider refuses.
 */
package com.cynorex.duplicatecontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.core.ContactEntry;
import app.ads.core.DuplicateListAdapter;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Application app;
    MainActivity activity;
    DuplicateListAdapter adapter;

    void start() throws Exception {
        app = Seed.contacts();
        launch();
    }

    /**
     * Drains background tasks before taking the adapter, so names sees the finished scan.
     */
    void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Seed.finishTasks();
        adapter = activity.homeFragment.getContactAdapter();
    }

    String names() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ContactEntry entry = (ContactEntry) adapter.getItem(i);
            // "*" marks a row that has a parent, that is a copy, and "+" marks a selected row.
            sb.append(entry.getDisplayName()).append(entry.hasParent() ? "*" : "").append(entry.isSelected() ? "+" : "").append(',');
        }
        return sb.toString();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void scanListsContactsWithTheirCopiesAndTheMenuChangesTheList() throws Exception {
        start();
        // Copies follow their originals and start selected.
        assertEquals("Dora Marsh,Ann Lee,Ann Lee*+,Bob Stone,Bobby Stone*+,Carol Diaz,", names());

        ListView list = activity.findViewById(R.id.contact_list);
        // Tapping the same row twice selects and then deselects it.
        list.performItemClick(null, 1, 1);
        assertTrue(((ContactEntry) adapter.getItem(1)).isSelected());
        list.performItemClick(null, 1, 1);
        assertFalse(((ContactEntry) adapter.getItem(1)).isSelected());

        // Select-all toggles between all six rows selected and none.
        menu(R.id.menu_select_all);
        assertEquals(6, adapter.getSelectedPositions().size());
        menu(R.id.menu_select_all);
        assertEquals(0, adapter.getSelectedPositions().size());

        // The duplicates filter keeps only contacts that have copies, together with those copies.
        menu(R.id.menu_duplicates);
        assertEquals("Ann Lee,Ann Lee*,Bob Stone,Bobby Stone*,", names());
        menu(R.id.menu_duplicates);
        assertEquals(6, adapter.getCount());

        // The selection item toggles the adapter's editMode flag.
        menu(R.id.menu_selection);
        assertTrue(adapter.editMode);
        menu(R.id.menu_selection);
        assertFalse(adapter.editMode);
    }

    File[] documents() {
        // listFiles returns null when the folder does not exist yet, as before any backup is
        // written.
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        return files == null ? new File[0] : files;
    }

    String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    int rawContacts() {
        Cursor cursor = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void deleteBacksUpTheSelectedCopiesThenRemovesThem() throws Exception {
        start();
        menu(R.id.menu_delete);
        Seed.finishTasks();

        File[] files = documents();
        // Exactly one backup file, starting with "Deleted_", holds the two removed copies as vCard
        // 3.0 records.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Deleted_"));
        String vcf = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(vcf.contains("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\n"));
        assertTrue(vcf.contains("FN:Bobby Stone"));
        assertTrue(vcf.contains("TEL;TYPE=CELL:5550200"));
        // Four raw contacts remain, and the list drops both copies.
        assertEquals(4, rawContacts());
        assertEquals("Dora Marsh,Ann Lee,Bob Stone,Carol Diaz,", names());
        assertEquals("Deleted 2 contacts Backup saved to " + files[0].getName(), dialogText());
    }

    @Test
    public void deleteWithoutBackupWritesNoFile() throws Exception {
        app = Seed.contacts();
        // The preference is written before launch, so the fragment reads it at start; with it off
        // there is no file, but the delete still happens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("backupBeforeDelete", false).commit();
        launch();
        menu(R.id.menu_delete);
        Seed.finishTasks();

        assertEquals(0, documents().length);
        assertEquals(4, rawContacts());
        assertEquals("Deleted 2 contacts", dialogText());
    }

    @Test
    public void deleteThatTheProviderRefusesShowsTheError() throws Exception {
        // A provider whose delete throws; the exception's message appears in the result dialog
        // after "Delete failed".
        ContactsProvider refusing = new ContactsProvider() {
            @Override
            public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
                throw new SecurityException("refused");
            }
        };
        app = Seed.contacts(refusing);
        launch();
        menu(R.id.menu_delete);
        Seed.finishTasks();

        assertTrue(dialogText().startsWith("Delete failed refused"));
    }
}

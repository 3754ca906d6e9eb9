/*
 * Exercises the older duplicates, recover and settings screens against seeded contacts. Each test
 * builds a screen, runs its background tasks, then clicks buttons, menu items or list rows. It
 * checks the adapter's rows, started intents, toasts, files on external storage or stored
 * preferences.
 */
package com.cynorex.duplicatecontact.contactmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.core.ContactEntry;
import app.ads.core.DuplicateListAdapter;

import com.cynorex.duplicatecontact.contactmerger.they.MainActivity;
import com.cynorex.duplicatecontact.contactmerger.they.RecoverActivity;
import com.cynorex.duplicatecontact.contactmerger.they.SettingsActivity;
import com.cynorex.duplicatecontactsremover.Seed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    Application app;

    @Before
    public void seed() throws Exception {
        app = Seed.contacts();
    }

    /**
     * Runs the screen's pending background work, then advances the main looper three seconds so
     * that delayed posts have also run before the list is read.
     */
    MainActivity duplicates() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Seed.finishTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    String rows(DuplicateListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ContactEntry entry = (ContactEntry) adapter.getItem(i);
            // A "+" after a name marks a selected row, so the row string shows both order and
            // selection.
            sb.append(entry.getDisplayName()).append(entry.isSelected() ? "+" : "").append(',');
        }
        return sb.toString();
    }

    @Test
    public void duplicatesScreenSelectsSortsFiltersAndShowsARowsAccount() {
        MainActivity activity = duplicates();
        DuplicateListAdapter adapter = activity.getContactAdapter();
        // Copies follow their originals and start selected.
        assertEquals("Dora Marsh,Ann Lee,Ann Lee+,Bob Stone,Bobby Stone+,Carol Diaz,", rows(adapter));

        // Two taps leave only the selected copies; a third tap restores all six rows.
        activity.findViewById(R.id.fab_show_all).performClick();
        activity.findViewById(R.id.fab_show_all).performClick();
        assertEquals("Ann Lee+,Bobby Stone+,", rows(adapter));
        activity.findViewById(R.id.fab_show_all).performClick();
        assertEquals(6, adapter.getCount());

        // The export button ends with every row selected and the row count unchanged.
        activity.findViewById(R.id.fab_export).performClick();
        Seed.finishTasks();
        assertEquals(6, adapter.getCount());
        assertEquals(6, adapter.getSelectedPositions().size());

        // The first tap sorts by name; the second restores the original order and keeps the
        // selections.
        activity.findViewById(R.id.fab_sort_by_name).performClick();
        assertEquals("Ann Lee+,Ann Lee+,Bob Stone+,Bobby Stone+,Carol Diaz+,Dora Marsh+,", rows(adapter));
        activity.findViewById(R.id.fab_sort_by_name).performClick();
        assertEquals("Dora Marsh+,Ann Lee+,Ann Lee+,Bob Stone+,Bobby Stone+,Carol Diaz+,", rows(adapter));

        ListView list = activity.findViewById(R.id.myListView);
        // Tapping a row toasts its name with the number reduced to digits.
        list.performItemClick(null, 5, 5);
        assertEquals("Carol Diaz 5550300", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedCopies() {
        MainActivity activity = duplicates();
        // Delete first asks for confirmation. Only the positive button removes the two selected
        // copies and leaves a vcf backup on external storage.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.are_you_sure_to_proceed), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Seed.finishTasks();

        assertEquals("Dora Marsh,Ann Lee,Bob Stone,Carol Diaz,", rows(activity.getContactAdapter()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "0000_deleted.vcf").exists());
    }

    @Test
    public void duplicatesScreenOpensItsScreensAndStartsRateMoreAndShare() {
        MainActivity activity = duplicates();
        // The settings button opens the backup screen, and the recover button opens the file
        // picker.
        activity.findViewById(R.id.fab_settings).performClick();
        assertEquals(com.cynorex.duplicatecontact.contactmerger.backup.MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fab_recover).performClick();
        assertEquals(RecoverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Rate opens the store page for the app's package, More opens a store search, and Share
        // opens a chooser.
        shadowOf(activity).clickMenuItem(R.id.action_rate_share);
        assertEquals("market://details?id=com.cynorex.duplicatecontact.contactmerger",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_more);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search"));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void recoverScreenListsVcardsAndFoldersAndOpensAVcard() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // A vcf file, a txt file and a folder: the txt is filtered out, the vcf is listed before
        // the folder, and the storage's parent folder is the last row.
        new File(storage, "saved.vcf").createNewFile();
        new File(storage, "notes.txt").createNewFile();
        new File(storage, "Folder").mkdirs();
        RecoverActivity activity = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.filePickerView);

        assertEquals("saved.vcf", ((File) list.getAdapter().getItem(0)).getName());
        assertEquals("Folder", ((File) list.getAdapter().getItem(1)).getName());
        assertEquals(storage.getParentFile(), list.getAdapter().getItem(list.getAdapter().getCount() - 1));

        // Opening a vcard starts a view intent with the vcard type and a content uri.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/x-vcard", view.getType());
        assertEquals("content", view.getData().getScheme());

        // With activity checking on, Robolectric throws when no activity resolves the intent, so
        // the screen shows its no-viewer toast instead.
        shadowOf(app).checkActivities(true);
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.no_vcard_viewer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsScreenStoresOnlyOnOk() {
        SettingsActivity.saveToSdCard = true;
        // Cancel leaves no SAVESDCARD entry in the preferences.
        SettingsActivity cancelled = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        cancelled.findViewById(R.id.checkBox1).performClick();
        cancelled.findViewById(R.id.cancelButton).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("SAVESDCARD"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The account goes in through the static field. OK then stores SAVESDCARD and REMOVEPREF
        // as false, stores the account, and finishes the screen.
        SettingsActivity.prefAccountSave = "ann@example.com";
        settings.findViewById(R.id.okButton).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SAVESDCARD", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("REMOVEPREF", true));
        assertEquals("ann@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFACCOUNTSAVE", null));
    }
}

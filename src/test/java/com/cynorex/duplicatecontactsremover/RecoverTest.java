/*
 * Checks the screen that lists saved backups. open() seeds the contacts, stores an e-mail address
 * and puts four files with different modification times in the app's documents folder. It then
 * opens the recover fragment and keeps its file list. The tests read the list's adapter to check
 * which files appear and in what order. They tap and long-press rows and read the intents the
 * activity starts, or the toast when nothing can handle one.
 */
package com.cynorex.duplicatecontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecoverTest {
    Application app;
    MainActivity activity;
    File documents;
    ListView list;

    /**
     * Creates an empty file in the documents folder and sets its modification time in
     * milliseconds; the expected list order rests only on these times.
     */
    File file(String name, long modified) throws Exception {
        File file = new File(documents, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Before
    public void open() throws Exception {
        app = Seed.contacts();
        // This address must come back in EXTRA_EMAIL of the intent that sends the zip.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("emailAddress", "me@example.com").commit();
        documents = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        file("Deleted_1.vcf", 1000000L);
        file("Backup_2.vcf", 3000000L);
        file("Contacts.zip", 2000000L);
        file("notes.txt", 4000000L);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.show(activity.recoverFragment);
        list = activity.findViewById(R.id.file_list);
    }

    String listed() {
        StringBuilder sb = new StringBuilder();
        // Each name is followed by a comma, so an empty adapter gives an empty string and a full
        // one ends in a comma.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((File) list.getAdapter().getItem(i)).getName()).append(',');
        }
        return sb.toString();
    }

    @Test
    public void listsBackupsNewestFirstAndGoesUpToExternalStorage() {
        // notes.txt is the newest file (4000000) yet never listed: only the .vcf and .zip files
        // appear, from Backup_2 at 3000000 down to Deleted_1 at 1000000, with the parent folder's
        // entry last.
        assertEquals("Backup_2.vcf,Contacts.zip,Deleted_1.vcf," + documents.getParentFile().getName() + ",", listed());

        // Position 3 is that parent entry; tapping it lands on the external storage root, not on
        // the documents folder's direct parent.
        list.performItemClick(null, 3, 3);

        assertEquals(Environment.getExternalStorageDirectory(), activity.recoverFragment.currentDir);
    }

    @Test
    public void tapOpensAVcardAndSendsAZipWhileLongPressSendsAnyFile() {
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        list.performItemClick(null, 1, 1);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("me@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Contacts.zip"));

        // A long press sends even a .vcf, which a tap at position 0 opened in a viewer instead.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Deleted_1.vcf"));

        // From here Robolectric starts only intents that some registered activity resolves, and
        // nothing handles a vCard view, so the same tap now falls back to a toast.
        shadowOf(app).checkActivities(true);
        list.performItemClick(null, 0, 0);
        // The toast is read only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_vcard_viewer), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Shows the main screen: a list of contact entries backed by a DuplicateListAdapter, with a
 * floating action menu and an options menu that select, filter, sort and delete entries or open
 * the backup and recover screens. Loading, refreshing and deleting each run as a task object that
 * receives this activity, and setContacts is the only place a list and its adapter are installed.
 * onResume sets up the list view and the static accountMap once per activity instance, then starts
 * a contact load on every resume, while onPause detaches the adapter. Banner and interstitial ads
 * run only when AdChecker allows them, and they share one AdRequest kept on MyApp.
 */
package com.cynorex.duplicatecontact.contactmerger.they;

import app.ads.core.ContactSource;
import a.AdChecker;
import com.google.android.gms.ads.AdRequest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.ads.core.DuplicateListAdapter;
import app.ads.core.ContactEntry;
import a.DeleteContactsTask;
import a.ExitHelper;
import com.google.android.gms.ads.InterstitialAd;
import a.LoadContactsTask;
import a.RefreshListTask;
import android.view.ContextThemeWrapper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontact.contactmerger.helper.MyApp;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity
{
    public static final String[] dataColumns = {"data2", "data3", "data1"};
    public static final String[] sortColumns = {"data2", "data3", "data1"};
    public static final String[] contactColumns = {"contact_id", "display_name", "data2", "data3",
            "data1", "lookup", "account_name", "account_type"};
    /**
     * Pads backup indexes to four digits, so 7 formats as 0007 and the numbered names sort in
     * index order.
     */
    public static DecimalFormat backupIndexFormat = new DecimalFormat("0000");

    /**
     * Returns the substitute only for null, so an empty string is returned as is; for example,
     * nonNullOr(null, "-") gives "-".
     */
    public static String nonNullOr(String string, String subsitute)
    {
        return string == null ? subsitute : string;
    }

    // Returns the first numbered backup path on external storage that does not exist yet
    public static String nextBackupFileName(boolean isDeleted)
    {
        // Every candidate sits directly in the external storage root, for example
        // <root>/0003_deleted.vcf when isDeleted is true and i is 3.
        String baseName = android.os.Environment.getExternalStorageDirectory().getPath() + "/";
        String st = null;
        // Stops at the first missing index: with 0000_backup.vcf and 0001_backup.vcf present, i=2
        // breaks and 0002_backup.vcf is returned. If all 1000 names exist, the loop ends without a
        // break and st holds the 0999 path.
        for(int i=0;i<1000;i++){
            if(isDeleted)
                st = baseName + backupIndexFormat.format(i) + "_deleted.vcf";
            else
                st = baseName + backupIndexFormat.format(i) + "_backup.vcf";
            File f = new File(st);
            if(!f.exists()) break;
        }
        return st;
    }

    /**
     * Public static, so it outlives this activity; the sort button passes the current value to the
     * adapter and only then flips it.
     */
    public static boolean sortByName = true;
    /**
     * Static and rebuilt by loadAccounts. Entries with the same getKey key replace each other, so
     * each key maps to one entry.
     */
    public static HashMap<String, ContactSource> accountMap = new HashMap<>();

    /**
     * This and the other FAB fields are bound in initFabs and are null until onCreate has called
     * it.
     */
    FloatingActionButton recoverFab;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private AdView adView;
    FloatingActionMenu fabMenu;
    FloatingActionButton exportFab;
    FloatingActionButton sortByNameFab;
    FloatingActionButton showAllFab;
    FloatingActionButton settingsFab;


    /**
     * Needs setContentView(R.layout.main) to have run first, because every listener is set on a
     * view looked up here; onCreate calls this last.
     */
    private void initFabs() {
        fabMenu = findViewById(R.id.material_design_android_floating_action_menu);
        exportFab = findViewById(R.id.fab_export);
        sortByNameFab = findViewById(R.id.fab_sort_by_name);
        showAllFab = findViewById(R.id.fab_show_all);
        settingsFab = findViewById(R.id.fab_settings);
        recoverFab = findViewById(R.id.fab_recover);
        // The export button's tap does not export anything in this method; it closes the menu and
        // toggles select-all on the list.
        exportFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                toggleSelectAll();
            }
        });
        sortByNameFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the selected-only view before sorting and relies on contactAdapter,
                // which stays null until setContacts installs one.
                fabMenu.close(true);
                if(!showingSelected)
                    showSelected();
                contactAdapter.sort(sortByName);
                // Example: on the first tap the adapter sorts with true, the flag becomes false
                // and the label changes to sortbynumber, so the label always names the mode the
                // next tap passes.
                sortByName = !sortByName;
                if (sortByName)
                    sortByNameFab.setLabelText(getString(R.string.sortbyname));
                else
                    sortByNameFab.setLabelText(getString(R.string.sortbynumber));
            }
        });
        showAllFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                // showingSelected starts as true, so the first tap calls showAll; showAll and
                // showSelected each set the matching label themselves.
                if(showingSelected)
                    showAll();
                else {
                    showSelected();
                    showAllFab.setLabelText(getString(R.string.show_sel));
                }
            }
        });
        settingsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                // An interstitial call either starts a load or shows an ad that has already
                // loaded, so an ad from an earlier tap may appear here before the new screen
                // opens.
                showInterstitial();
                // Request codes 1 (backup) and 2 (recover) are passed on, but onActivityResult
                // only forwards to super, so neither code is acted on here.
                startActivityForResult(new Intent(MainActivity.this,
                        com.cynorex.duplicatecontact.contactmerger.backup.MainActivity.class), 1);
            }
        });
        recoverFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                showInterstitial();
                startActivityForResult(new Intent(MainActivity.this,
                        com.cynorex.duplicatecontact.contactmerger.they.RecoverActivity.class),2);
            }
        });
    }

    public static String accountLabel = "";

    /**
     * Null until the first setContacts call; every FAB, menu and click handler that uses it
     * depends on a load having finished first.
     */
    private DuplicateListAdapter contactAdapter = null;
    private ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
    private ListView listView = null;

    /**
     * Value passed to the next select-all; it flips after each use, so taps alternate between
     * selecting and deselecting every entry.
     */
    private boolean selectAll = true;
    /**
     * Tracks which adapter view is active and starts in the selected-only view; showAll and
     * showSelected are the only methods that change it besides this initial value.
     */
    private boolean showingSelected = true;

    /**
     * Example: on the first call every entry is selected (true), and on the second every entry is
     * deselected. refreshList then starts a RefreshListTask to redraw the result.
     */
    private void toggleSelectAll()
    {
        if (!showingSelected)
            showSelected();
        contactAdapter.setAllSelected(selectAll);
        selectAll = !selectAll;
        refreshList();
    }

    AdChecker adChecker = null;
    private Toolbar toolbar = null;

    private void loadAd() {
        // The AdRequest is built once and kept on MyApp, so later banner and interstitial loads in
        // any activity reuse it.
        if (MyApp.getInstance(this).adRequest == null) {
            MyApp.getInstance(this).adRequest = new AdRequest.Builder()
                    .build();
        }

        adView.loadAd(MyApp.getInstance(this).adRequest);

        // Called right after the banner load; on a first call this usually just starts loading the
        // interstitial rather than showing it.
        showInterstitial();
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("DuplicateContacts", "OnStart");
    }

    /**
     * Rebuilds the static map from scratch: first a PHONE entry with a null authenticator, then
     * one entry per account whose type is not com.android.localphone. Entries with the same key
     * overwrite each other.
     */
    private void loadAccounts()
    {
        accountMap.clear();
        ContactSource phoneEntry = new ContactSource(this, "PHONE", null);
        accountMap.put(ContactSource.getKey(phoneEntry), phoneEntry);
        final Account[] accounts = AccountManager.get(this).getAccounts();
        // All authenticator types are read once, and findAuthenticator looks each account's type
        // up in this array instead of querying AccountManager per account.
        final AuthenticatorDescription[] types = AccountManager.get(this).getAuthenticatorTypes();
        for(int i=0;i<accounts.length;i++)
            if(!"com.android.localphone".equals(accounts[i].type)) {
                ContactSource entry = new ContactSource(this, accounts[i].name,
                        ContactSource.findAuthenticator(accounts[i].type, types));
                accountMap.put(ContactSource.getKey(entry), entry);
            }
    }

    /**
     * Replaces both the list and the adapter on each call; getContact and the item click handler
     * index this.contacts, so they stay in step only because the adapter is rebuilt from the same
     * list.
     */
    public void setContacts(ArrayList<ContactEntry> contacts)
    {
        this.contacts = contacts;
        contactAdapter = new DuplicateListAdapter(MainActivity.this, this.contacts);
        listView.setAdapter(contactAdapter);
    }

    public void showAlert(String title, String message)
    {
        // The dialog cannot be cancelled by back or an outside tap, and its single OK button has
        // no listener, so it only closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), null);
        AlertDialog alert = builder.create();
        alert.show();
        // The button color is set after show(), because AlertDialog.getButton returns null until
        // the dialog has been shown.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.back));
    }

    public ContactEntry getContact(int pos)
    {
        // Indexes the current list directly and throws IndexOutOfBoundsException for a position
        // outside it.
        return contacts.get(pos);
    }

    /**
     * The dialog is determinate, horizontal and non-cancelable, and it is shown before being
     * returned, so the caller owns updating and dismissing it.
     */
    public ProgressDialog showProgress(String title, String message)
    {
        ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public void initToolbar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void showInterstitial() {
        // Runs only when ads are enabled and MyApp's isFirst flag is set. The ad object is created
        // once and then either loaded (neither loaded nor loading) or shown (loaded); while a load
        // is in progress a call does nothing, and any exception is ignored so the caller's next
        // steps still run.
        if(adChecker.isAdEnabled()) {
            MyApp.getInstance(this);
            if (MyApp.instance.isFirst) {
                try {
                    if (MyApp.getInstance(this).mainInterstitial == null) {
                        MyApp.getInstance(this).mainInterstitial = new InterstitialAd(this);
                        MyApp.getInstance(this).mainInterstitial.setAdUnitId(getString(R.string.inter_ad));
                    }
                    if (MyApp.getInstance(this).mainInterstitial != null && !MyApp.getInstance(this).mainInterstitial.isLoaded() && !MyApp.getInstance(this).mainInterstitial.isLoading())
                        MyApp.getInstance(this).mainInterstitial.loadAd(MyApp.getInstance(this).adRequest);
                    else if (MyApp.getInstance(this).mainInterstitial.isLoaded())
                        MyApp.getInstance(this).mainInterstitial.show();
                }
                catch (Exception ex) {
                }
            }
        }
    }

    public void loadContacts() {
        // Called from onResume, so contacts are reloaded on every return to this screen.
        new LoadContactsTask(MainActivity.this).execute();
    }

    public void refreshList() {
        new RefreshListTask(MainActivity.this).execute();
    }

    public void deleteContacts() {
        new DeleteContactsTask(MainActivity.this).execute();
    }

    /**
     * Deletion starts only from the Yes button; No has no listener and the dialog cannot be
     * cancelled any other way.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        builder.setMessage(getString(R.string.are_you_sure_to_proceed))
                .setTitle(getString(R.string.confirm_delete))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteContacts();
                            }
                        }
                )
                .setNegativeButton(getString(R.string.no), null);
        AlertDialog alert = builder.create();
        alert.show();
        // The Yes and No colors are set after show() for the same reason as in showAlert.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.white));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.back));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // What back does here is decided entirely by ExitHelper; the toolbar's home item also ends
        // up here.
        ExitHelper.handleBackPress(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initToolbar();
        adChecker = new AdChecker(this);

        topLayout = findViewById(R.id.topRel);
        bottomLayout = findViewById(R.id.bottomRel);

        // Copies saved preferences into SettingsActivity's static fields before any load runs,
        // defaulting to true, false and null when a key has never been saved.
        SettingsActivity.saveToSdCard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SAVESDCARD", true);
        SettingsActivity.removePref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("REMOVEPREF", false);
        SettingsActivity.prefAccountSave = PreferenceManager.getDefaultSharedPreferences(this).getString("PREFACCOUNTSAVE", null);

        adView = findViewById(R.id.ad_view);
        // Without ads the banner is set to GONE, and the delayed runnable below only makes it
        // visible again when ads are enabled.
        if(adChecker.isAdEnabled()){
            adView.setVisibility(View.VISIBLE);
            loadAd();
        }else{
            adView.setVisibility(View.GONE);
        }

        // Swap the top layout for the main content after a short delay
        final Handler handler = new Handler();
        // Runs once, 3000 ms after onCreate, on the main thread's looper because the Handler is
        // created in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if(adChecker.isAdEnabled()){
                    adView.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);

        initFabs();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu){
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            // Same select-all toggle as toggleSelectAll, except that it does not start a
            // RefreshListTask afterwards.
            case R.id.action_select_all:
                if(!showingSelected)
                    showSelected();
                contactAdapter.setAllSelected(selectAll);
                selectAll = !selectAll;
                break;
            case R.id.action_backup_menu:
                startActivityForResult(new Intent(MainActivity.this,
                        com.cynorex.duplicatecontact.contactmerger.backup.MainActivity.class), 1);
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.action_rate_share:
                // Tries the market: scheme first and falls back to the https store page in a
                // browser when no app handles that scheme.
                Uri uri = Uri.parse("market://details?id=com.cynorex.duplicatecontact.contactmerger");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store off the back stack, while NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.cynorex.duplicatecontact.contactmerger")));
                }
                break;
            case R.id.action_more:
                Uri developerUri = Uri.parse("market://search?q=pub:ExampleDev");
                Intent goToDeveloper = new Intent(Intent.ACTION_VIEW, developerUri);
                goToDeveloper.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToDeveloper);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDev")));
                }
                break;
            case R.id.action_share:
                // Any failure to start the share chooser is ignored, and the item still counts as
                // handled.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "com.cynorex.duplicatecontact.contactmerger");
                    String sAux = "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=com.cynorex.duplicatecontact.contactmerger \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch(Exception ex) {
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    protected void onPause() {
        if(adView != null)
            adView.pause();
        super.onPause();
        Log.i("DuplicateContacts","OnPause");
        // Detaching the adapter empties the list while paused; it only reappears when the load
        // started in onResume installs a new adapter through setContacts.
        listView.setAdapter(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(adView != null)
            adView.resume();
        // listView is null only on the first resume of this instance, so the click listener and
        // the account map are set up just once even though contacts reload on every resume.
        if (listView == null) {
            listView = findViewById(R.id.myListView);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position, final long id)
                {
                    // The clicked adapter position is converted with toContactIndex before it
                    // indexes contacts, so rows are looked up by their index in the full list
                    // rather than by their on-screen position.
                    ContactEntry contact = contacts.get(contactAdapter.toContactIndex(position));
                    // Falls back to a plain text toast when the entry has no source or its source
                    // has no icon; otherwise it shows a custom toast with the source name, title
                    // and icon.
                    if(contact.getSource() == null || contact.getSource().getIcon() == null)
                        Toast.makeText(MainActivity.this, contact.getTitle(), Toast.LENGTH_SHORT).show();
                    else
                    {
                        final LayoutInflater inflater = getLayoutInflater();
                        final View layout = inflater.inflate(R.layout.displaymsg,
                                (ViewGroup) findViewById(R.id.toastcustom));

                        final TextView title = layout.findViewById(R.id.titletoast);
                        title.setText(contact.getSource().getDisplayName());
                        final TextView text = layout.findViewById(R.id.texttoast);
                        text.setText(contact.getTitle());
                        ImageView image = layout.findViewById(R.id.imagetoast);
                        image.setImageDrawable(contact.getSource().getIcon());

                        final Toast toast = new Toast(MainActivity.this);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                    }
                }
            });
            loadAccounts();
        }

        loadContacts();

    }
    public void showAll()
    {
        // The flag and the label are changed together here and in showSelected, which keeps the
        // FAB handlers' toggles consistent.
        showingSelected = false;
        showAllFab.setLabelText(getString(R.string.show_all));
        contactAdapter.showAll();
    }

    public void showSelected()
    {
        showingSelected = true;

        showAllFab.setLabelText(getString(R.string.show_sel));

        contactAdapter.showSelected();
    }

    public DuplicateListAdapter getContactAdapter()
    {
        return contactAdapter;
    }

}

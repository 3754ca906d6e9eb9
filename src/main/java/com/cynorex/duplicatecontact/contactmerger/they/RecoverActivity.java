/*
 * Lets the user browse external storage from its root, list entries that pass a .vcf
 * ExtensionFileFilter, move into directories or up through an appended parent entry, and open a
 * chosen vCard in another app through a FileProvider URI. onResume resets currentDir to the
 * storage root and calls loadFiles, which fills the files array and hands it to FileListAdapter,
 * and onItemClick reads that same array. Banner and interstitial ads appear only when AdChecker
 * allows them; the interstitial is kept on MyApp and also depends on its isSecond flag.
 */
package com.cynorex.duplicatecontact.contactmerger.they;

import a.AdChecker;
import com.google.android.gms.ads.AdRequest;
import androidx.appcompat.app.AppCompatActivity;
import app.ads.core.ExtensionFileFilter;
import app.ads.core.FileListAdapter;
import com.google.android.gms.ads.InterstitialAd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontact.contactmerger.helper.MyApp;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class RecoverActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private AdView adView;
    private File currentDir;
    private FileListAdapter fileAdapter;
    private File[] files;

    private Comparator<File> fileComparator = createComparator();

    /**
     * Used both to list directory contents and to check a clicked entry again before it is opened.
     */
    private FileFilter vcfFilter = new ExtensionFileFilter(".vcf");
    private Toolbar toolbar = null;

    AdChecker adChecker = null;
    private MyApp app = null;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id)
    {
        // Indexes files by id rather than pos, so FileListAdapter's item ids must equal positions in
        // files.
        final File file = files[(int)id];

        // A directory click replaces currentDir and relists, which includes the appended parent
        // entry, so moving up goes through this same branch.
        if(file.isDirectory()){
            currentDir = file;
            loadFiles();
        }else{
            if(vcfFilter.accept(file))
                openFile(file);
        }
    }

    private void openFile(File file)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        // Grants the receiving viewer read access to the content URI, because it cannot open the
        // file path directly.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, "text/x-vcard");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles ACTION_VIEW for text/x-vcard.
            Toast.makeText(this, R.string.no_vcard_viewer, Toast.LENGTH_LONG).show();
        }
    }

    // Files before directories, otherwise by name ignoring case
    private Comparator<File> createComparator()
    {
        return new Comparator<File>()
        {
            @Override
            public int compare(final File lhs, final File rhs)
            {
                return compareFiles(lhs, rhs);
            }

            protected int compareFiles(final File lhs, final File rhs)
            {
                // Example: directory "b" against file "a.vcf" returns 1, so the directory sorts
                // after the file; for two files, "a.vcf" sorts before "B.vcf" because case is
                // ignored.
                if(lhs.isDirectory() && !rhs.isDirectory())
                    return 1;
                if(!lhs.isDirectory() && rhs.isDirectory())
                    return -1;
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        };
    }

    private void loadFiles()
    {
        setTitle(currentDir.getPath());

        // File.listFiles returns null when the directory cannot be read or is not a directory, and
        // that case becomes an empty array.
        files = currentDir.listFiles(vcfFilter);
        if(files == null)
            files = new File[0];
        else
            Arrays.sort(files, fileComparator);

        // The parent directory is appended as the last entry
        if(currentDir.getParentFile() != null)
        {
            // Example: with 3 listed files the new array has length 4, the parent is placed at
            // index 3, and the three sorted files are copied into indexes 0 to 2.
            final File[] filesAux = new File[files.length+1];
            filesAux[files.length] = currentDir.getParentFile();
            System.arraycopy(files, 0, filesAux, 0, files.length);
            files = filesAux;

            // true is passed only when a parent entry was appended; at the filesystem root the
            // plain list is passed with false.
            fileAdapter.setFiles(files, true);
        }
        else
            fileAdapter.setFiles(files, false);

        fileAdapter.notifyDataSetChanged();
    }

    private void showInterstitial() {
        // Same load-or-show pattern as MainActivity's interstitial, but with MyApp's
        // recoverInterstitial, its isSecond flag, and building the shared AdRequest here if none
        // exists yet.
        if(adChecker.isAdEnabled()) {
            MyApp.getInstance(this);
            if (MyApp.instance.isSecond) {
                if (MyApp.getInstance(this).adRequest == null) {
                    MyApp.getInstance(this).adRequest = new AdRequest.Builder()
                            .build();
                }
                try {

                    if (MyApp.getInstance(this).recoverInterstitial == null) {
                        MyApp.getInstance(this).recoverInterstitial = new InterstitialAd(this);
                        MyApp.getInstance(this).recoverInterstitial.setAdUnitId(getString(R.string.inter_ad));
                    }
                    if (MyApp.getInstance(this).recoverInterstitial != null && !MyApp.getInstance(this).recoverInterstitial.isLoaded() && !MyApp.getInstance(this).recoverInterstitial.isLoading())
                        MyApp.getInstance(this).recoverInterstitial.loadAd(MyApp.getInstance(this).adRequest);
                    else if (MyApp.getInstance(this).recoverInterstitial.isLoaded())
                        MyApp.getInstance(this).recoverInterstitial.show();

                }
                catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Tries the interstitial before the default back handling finishes the activity.
        showInterstitial();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recover);

        initToolbar();

        adChecker = new AdChecker(this);
        app = (MyApp)getApplication();

        fileAdapter = new FileListAdapter(this);

        final ListView listView = findViewById(R.id.filePickerView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(fileAdapter);

        // The hint toast appears only on a fresh start, not when the activity is recreated with
        // saved state.
        if(savedInstanceState == null)
            Toast.makeText(this, R.string.file_select, Toast.LENGTH_LONG).show();

        // initAd loads the banner with MyApp's shared AdRequest, and showInterstitial then builds
        // that request if it is still missing.
        initAd();

        showInterstitial();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu){
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_rate_share:
                Uri uri = Uri.parse("market://details?id=com.cynorex.duplicatecontact.contactmerger");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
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
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "com.cynorex.duplicatecontact.contactmerger");
                    String sAux = "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=com.cynorex.duplicatecontact.contactmerger \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception ex) {
                }
                break;
            // The toolbar's up arrow goes through onBackPressed, so it gets the same interstitial
            // attempt as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    private void initAd() {
        adView = findViewById(R.id.ad_view);
        if (adChecker.isAdEnabled()) {
            adView.setVisibility(View.VISIBLE);
            // The banner reuses the AdRequest kept on MyApp instead of building a new one.
            adView.loadAd(MyApp.getInstance(this).adRequest);
        }else{
            adView.setVisibility(View.GONE);
        }
    }

    public void initToolbar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is enabled only when setSupportActionBar has produced an action bar.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onPause()
    {
        if(adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(adView != null)
            adView.resume();

        // currentDir is reset on every resume, so returning from a vCard viewer starts browsing at
        // the storage root again.
        currentDir = new File(android.os.Environment.getExternalStorageDirectory().getPath());
        loadFiles();
    }
}

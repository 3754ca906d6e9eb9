/*
 * Browses .vcf and .zip files, starting from the app's Documents folder on every resume, and lets
 * the user open or email them. loadFiles lists the current directory newest first and appends its
 * parent as the last entry, so row ids index currentFiles directly. Clicking a directory moves
 * into it, except that the first directory click from the Documents root jumps to the external
 * storage root. Clicking a .zip emails it, clicking any other accepted file opens it in a vCard
 * viewer, and a long click emails whatever entry was pressed. Both file actions pass a
 * FileProvider content URI with read permission rather than the raw path.
 */
package com.cynorex.duplicatecontactsremover.fragments;

import app.ads.core.AppUtils;
import app.ads.core.FileListAdapter;
import app.ads.core.ExtensionFileFilter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cynorex.duplicatecontact.contactmerger.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RecoverContactFrag extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public Comparator fileComparator = createFileComparator();
    public FileFilter fileFilter = new ExtensionFileFilter(".vcf", ".zip");
    public File[] currentFiles;
    public File currentDir;
    /**
     * True only between onResume and the first directory click or onPause; while true, a directory
     * click ignores which directory was clicked.
     */
    public boolean showingDocumentsRoot = false; // Track if we're showing the documents root
    public FileListAdapter fileAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_recover_contact, viewGroup, false);

        fileAdapter = new FileListAdapter(getActivity());
        ListView listView = v.findViewById(R.id.file_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(fileAdapter);

        if (bundle == null) {
            AppUtils.showToast(getActivity(), getString(R.string.recover_info), Toast.LENGTH_SHORT);
        }

        AppUtils.setFlag(getActivity(), 1, true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("MainActivity", "Recover onResume ");

        // Reset on every resume, so navigation made before leaving the fragment is not kept.
        currentDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        showingDocumentsRoot = true; // We're starting with the documents root
        loadFiles();
    }

    public final void loadFiles() {
        currentFiles = currentDir.listFiles(fileFilter);

        // listFiles returns null when currentDir is not a readable directory; an empty array keeps
        // the length arithmetic below valid.
        if (currentFiles == null) {
            currentFiles = new File[0];
        } else {
            Arrays.sort(currentFiles, fileComparator);
        }

        // Append the parent directory as a navigation entry when there is one
        if (currentDir.getParentFile() != null) {
            // The parent is appended after sorting so it always sits last, at index
            // currentFiles.length; with three files the array has four slots and the parent lands
            // at index 3.
            File[] files = new File[currentFiles.length + 1];
            files[currentFiles.length] = currentDir.getParentFile();
            System.arraycopy(currentFiles, 0, files, 0, currentFiles.length);
            currentFiles = files;
            fileAdapter.setFiles(files, true);
        } else {
            fileAdapter.setFiles(currentFiles, false);
        }

        fileAdapter.notifyDataSetChanged();
    }

    public final void openVcfFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Use FileProvider
        Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "text/x-vcard");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(getActivity(), getString(R.string.no_vcard_viewer), Toast.LENGTH_SHORT);
        }
        // Runs whether or not a viewer was found, clearing the flag that onCreateView set to true.
        AppUtils.setFlag(getActivity(), 1, false);
    }

    public final Comparator createFileComparator() {
        return new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareByLastModified((File) o, (File) o1);
            }

            public int compareByLastModified(File file, File file2) {
                // Arguments are swapped to sort descending: a file with lastModified 200 compared
                // against one with 100 yields Long.compare(100, 200), which is negative, so the
                // newer file sorts first.
                return Long.compare(file2.lastModified(), file.lastModified());
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the jump-to-storage shortcut cannot fire after leaving; onResume sets it
        // again.
        showingDocumentsRoot = false;
    }

    public final void emailFile(File file) {
        try {
            Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            String subject = "Saving file: " + file.getName();

            ShareCompat.IntentBuilder emailIntentBuilder = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("message/rfc822")
                    .addEmailTo(AppUtils.getEmail(getActivity()))
                    .setSubject(subject)
                    .setText(getActivity().getString(R.string.backup_mail))
                    .setStream(fileUri);

            Intent intent = emailIntentBuilder.getIntent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Grant read permission on the file to every app that can handle the intent
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            // Besides the intent flag, each package that can handle the intent is granted read
            // access to the URI explicitly.
            for (ResolveInfo resolveInfo : resInfoList) {
                getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(intent, 641);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(getActivity(), "No email app found. Please installed any E-mail provider app to share selected file.", Toast.LENGTH_SHORT);
            Log.e(getActivity().getString(R.string.some_error_has_come), e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // id is used as the index, so the appended parent entry is reached through the final
        // index.
        File selectedFile = currentFiles[(int) id];

        if (selectedFile.isDirectory()) {
            // At the Documents root the clicked directory is not entered; the view jumps to the
            // external storage root instead.
            if (showingDocumentsRoot) {
                // First "..": Navigate directly to the main storage directory
                currentDir = new File(Environment.getExternalStorageDirectory().getPath());
                showingDocumentsRoot = false;
            } else {
                // Normal navigation
                currentDir = selectedFile;
            }
            loadFiles();
        } else {
            // Files the filter rejects are ignored; among accepted ones, the .zip suffix selects
            // emailing and everything else is opened as a vCard.
            if (fileFilter.accept(selectedFile)) {
                if (selectedFile.getName().endsWith(".zip")) {
                    emailFile(selectedFile);
                } else {
                    openVcfFile(selectedFile);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes the long click, so onItemClick does not also fire.
        emailFile(currentFiles[(int) id]);
        return true;
    }
}

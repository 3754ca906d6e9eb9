/*
 * Backs a two-line ListView of files. setFiles swaps in a new array and a flag, and getView fills
 * each row from that array, reusing the row view it is handed when there is one.
 */
package app.ads.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynorex.duplicatecontact.contactmerger.R;

import java.io.File;

/**
 * A row a file: its name and its folder; the parent folder's row says that it is one.
 * The row id is the position, which callers use as the index into their own array.
 */
public class FileListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts as an empty array, so getCount returns 0 and the list shows nothing before setFiles
     * is first called.
     */
    public File[] files = new File[0];
    public boolean lastIsParent;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the array and flag without notifying the list, so a list already on screen keeps its
     * old rows until it is notified.
     */
    public void setFiles(File[] files, boolean lastIsParent) {
        this.files = files;
        this.lastIsParent = lastIsParent;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates a row only when no recycled view is passed in; both text fields come from
            // the platform's two-line item layout.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        File file = files[position];
        // Only the final position is the parent row, and only when the flag is set: with 3 files
        // and lastIsParent true, position 2 shows "..", and the others show the file name and its
        // folder.
        boolean isParent = lastIsParent && position == files.length - 1;
        ((TextView) view.findViewById(android.R.id.text1)).setText(isParent ? ".." : file.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(isParent ? context.getString(R.string.parent_folder)
                : file.getParent());
        return view;
    }
}

package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the file chooser library, which no registry here serves: a dialog that lists a
 * folder's sub-folders and its files with the given extensions. A folder opens its own listing; a
 * file is handed to the listener and the dialog closes.
 */
public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly, allowHidden;
    private String[] extensions = {};
    private File startFile;
    private Result result;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... extensions) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.extensions = extensions;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        this.startFile = new File(startFile);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        return this;
    }

    public ChooserDialog show() {
        list(startFile);
        return this;
    }

    /**
     * Unlike the library, no entry leads back up. A folder can never be chosen, even with dirOnly.
     */
    private void list(File folder) {
        final List<File> entries = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if ((allowHidden || !file.isHidden()) && (file.isDirectory() || (!dirOnly && accepted(file)))) {
                    entries.add(file);
                }
            }
        }
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = entries.get(i).getName() + (entries.get(i).isDirectory() ? "/" : "");
        }
        new AlertDialog.Builder(context)
                .setTitle(folder.getPath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File chosen = entries.get(which);
                        if (chosen.isDirectory()) {
                            list(chosen);
                        } else {
                            result.onChoosePath(chosen.getAbsolutePath(), chosen);
                        }
                    }
                })
                .show();
    }

    private boolean accepted(File file) {
        for (String extension : extensions) {
            if (file.getName().endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}

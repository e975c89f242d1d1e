/*
 * Appends text to a file on external storage from a background thread. doInBackground passes the
 * first FileData to writeFile. writeFile builds the target from getDirectory's folder, the data's
 * name and its type's extension, creates the file if it is absent, then appends a newline and the
 * content. The Boolean result reports success.
 */
package com.obvalin.plugin;

import android.os.AsyncTask;
import android.os.Environment;

import com.obvalin.appdata.Constants;
import com.obvalin.model.FileData;

import java.io.File;
import java.io.FileWriter;

public class FileWriterTask extends AsyncTask<FileData, Boolean, Boolean> {
    private final String TAG = getClass().getSimpleName();

    @Override
    protected Boolean doInBackground(FileData... params) {
        // Only the first argument is written; any further FileData values passed to execute are
        // ignored.
        return writeFile(params[0]);
    }

    private boolean writeFile(FileData fileData) {
        boolean status = true;
        Constants.FileType fileType = fileData.type;
        try {
            File logFile = new File(getDirectory(fileType), fileData.name + fileType.extension);
            // An existing file is reused; a file that cannot be created yields false and nothing
            // is written.
            if (!logFile.exists() && !logFile.createNewFile()) {
                status = false;
            } else {
                // Append mode keeps earlier entries, so each call adds one newline-prefixed block.
                FileWriter writer = new FileWriter(logFile, true);
                try {
                    writer.append("\n").append(fileData.content);
                    writer.flush();
                } finally {
                    writer.close();
                }
            }
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * Resolves to Obvalin/<type.directory> under external storage and creates missing parents; if
     * an exception occurs, null is returned instead.
     */
    private File getDirectory(Constants.FileType type) {
        File file;
        try {
            String strFolder = Environment.getExternalStorageDirectory() + File.separator + "Obvalin" + File.separator + type.directory;
            file = new File(strFolder);
            if (!file.exists())
                file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

}

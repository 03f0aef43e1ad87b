/*
 * Copies each file listed in the activity's saved history into the folder the user picked as a
 * document tree, counting how many copies worked and how many did not. It runs off the main
 * thread. It relies on the activity for the history, the byte copy and the handler, and it posts
 * an ExportProgressRunnable with both counts to the main thread at the end.
 */
package tasks;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.brirorio.convertisseuraudio.MainActivity;

import app.ui.ExportProgressRunnable;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker task that writes every file of the history into the document tree the user picked, then
 * posts the summary.
 */
public final class ImportFilesTask implements Runnable {

    public final MainActivity activity;
    public final Uri treeUri;

    public ImportFilesTask(MainActivity activity, Uri treeUri) {
        this.activity = activity;
        this.treeUri = treeUri;
    }

    @Override
    public final void run() {
        ContentResolver resolver = activity.getContentResolver();
        JSONArray history = activity.loadHistory();
        int processed = 0;
        int failed = 0;
        // Each entry that reaches the end of an iteration adds one to exactly one of processed or
        // failed.
        for (int i = 0; i < history.length(); i++) {
            JSONObject entry = history.optJSONObject(i);
            File file = entry == null ? null : new File(entry.optString("path"));
            // A malformed entry or a file that is gone counts as failed.
            if (file == null || !file.isFile()) {
                failed++;
                continue;
            }
            try {
                // The folder URI is the top of the picked tree, built from its tree document ID,
                // so every document is created directly in that folder.
                Uri folderUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                        DocumentsContract.getTreeDocumentId(treeUri));
                Uri documentUri = DocumentsContract.createDocument(resolver, folderUri,
                        entry.optString("mime", "audio/*"), entry.optString("name", file.getName()));
                if (documentUri == null) {
                    failed++;
                    continue;
                }
                activity.copyFileToUri(file, documentUri);
                processed++;
            } catch (IOException | RuntimeException e) {
                failed++;
            }
        }
        // Also posted when the history is empty, with both counts at 0.
        activity.mainHandler.post(new ExportProgressRunnable(activity, processed, failed));
    }
}

/*
 * Main-thread step that closes out one conversion of a batch. It clears the activity's running
 * session, then takes one of three paths from the session result: success with a non-empty output
 * file, cancellation, or failure. Success and failure both count the item as completed, clear the
 * current item and move on to the next queued file. Cancellation hands control to the activity's
 * cancel routine instead.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.brirorio.convertisseuraudio.MainActivity;
import com.brirorio.convertisseuraudio.R;

import execution.ExecutionResult;
import ffmpeg.FFmpegTask;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that handles the end of a conversion.
 */
public final class ConversionCompleteTask implements Runnable {

    public final MainActivity activity;
    public final FFmpegTask task;
    public final File outputFile;
    public final SourceFile source;
    public final OutputFormat format;

    public ConversionCompleteTask(MainActivity activity, FFmpegTask task, File outputFile,
                                  SourceFile source, OutputFormat format) {
        this.activity = activity;
        this.task = task;
        this.outputFile = outputFile;
        this.source = source;
        this.format = format;
    }

    @Override
    public final void run() {
        activity.ffmpegSession = null;
        // A null task or result goes down the failure path. A zero code alone is not enough,
        // because a missing or empty output file also counts as a failure.
        ExecutionResult result = task == null ? null : task.result;
        // Code 0 means success, 255 means the session was cancelled.
        if (result != null && result.code == 0 && outputFile.exists() && outputFile.length() > 0) {
            // These two fields feed the open, share and save buttons.
            activity.lastResultFile = outputFile;
            activity.defaultMimeType = format.mimeType;
            activity.completedCount++;
            activity.pendingSuccessCount++;
            activity.setProgress(100, activity.getString(R.string.progress_done), false);
            activity.resultCard.setVisibility(View.VISIBLE);
            activity.resultNameText.setText(outputFile.getName());
            activity.resultInfoText.setText(activity.getString(
                    R.string.result_info,
                    format.label,
                    MainActivity.formatSize(outputFile.length())
            ));
            // The new record goes first, followed by older records until there are 8, so the
            // history keeps at most 8 entries with the newest first. With 8 previous entries, the
            // first 7 are kept and the oldest is dropped.
            JSONArray previous = activity.loadHistory();
            JSONArray updated = new JSONArray();
            JSONObject record = new JSONObject();
            try {
                record.put("name", outputFile.getName());
                record.put("path", outputFile.getAbsolutePath());
                record.put("format", format.label);
                record.put("mime", format.mimeType);
                record.put("size", outputFile.length());
                record.put("date", System.currentTimeMillis());
                updated.put(record);
                for (int i = 0; i < previous.length() && updated.length() < 8; i++) {
                    updated.put(previous.getJSONObject(i));
                }
            } catch (JSONException ignored) {
                // If the JSON cannot be updated, the conversion result is still valid.
            }
            // If a JSONException occurs partway, the array is still saved with whatever it holds
            // at that point.
            activity.getSharedPreferences("converter_prefs", android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString("history", updated.toString())
                    .apply();
            activity.refreshHistory();
            activity.currentItem = null;
            activity.refreshQueue();
            activity.processNextInQueue();
            return;
        }

        if (result != null && result.code == 255) {
            activity.cancelConversion();
            return;
        }

        // statusNote holds the last non-blank FFmpeg log line, stored by MainResultCallback.apply;
        // when it is empty, a generic source-format error is shown instead.
        String message = activity.statusNote.isEmpty()
                ? activity.getString(R.string.error_source_format)
                : activity.statusNote;
        // A failed item counts as completed but not as a success, so completedCount and
        // pendingSuccessCount differ by the number of failures.
        activity.completedCount++;
        activity.currentItem = null;
        activity.refreshQueue();
        activity.setProgress(0, activity.getString(R.string.progress_failed), false);
        Toast.makeText(activity, source.displayName + ": " + message, Toast.LENGTH_LONG).show();
        activity.processNextInQueue();
    }
}

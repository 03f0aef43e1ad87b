/*
 * One object answers several kinds of callback for the main activity, and its kind picks the
 * branch taken for activity results. The folder branch takes persistable grants and runs
 * ImportFilesTask on the worker executor. The audio branch appends new URIs to the shared
 * conversion queue. The save branch copies the pending save file to the chosen destination. The
 * same class also stores FFmpeg log lines and handles consent-info updates: success may show the
 * consent form, and failure initialises ads directly.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.arthenica.ffmpegkit.LogCallback;

import com.brirorio.convertisseuraudio.MainActivity;
import com.brirorio.convertisseuraudio.R;

import tasks.ImportFilesTask;

import java.io.IOException;

/**
 * Activity-result and consent-update callbacks of the main activity.
 *
 * <p>kind selects the result handling:
 * 0 = output folder picked, 4 = audio files picked, any other = save destination picked.
 * kind 3 is also FFmpeg's log callback.
 */
public final class MainResultCallback implements ActivityResultCallback, consentinfo.ConsentUpdateSuccessListener, consentinfo.ConsentUpdateFailureListener, LogCallback {

    public final int kind;
    public final MainActivity activity;

    public MainResultCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        switch (kind) {
            case 0: {
            ActivityResult result = (ActivityResult) o;
            Intent data = result.getData();
            // A cancelled picker, or one that returns no URI, is ignored.
            if (result.getResultCode() != android.app.Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            try {
                // Only grants the picker actually gave can be persisted, hence the flag checks and
                // the catch around them.
                if ((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                    activity.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if ((data.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
                    activity.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } catch (RuntimeException ignored) {
                // Some providers grant temporary access only.
            }
            Uri outputFolderUri = data.getData();
            activity.setProgress(0, activity.getString(R.string.progress_saving_files), true);
            // The bar stays indeterminate while the task runs off the main thread.
            activity.workerExecutor.execute(new ImportFilesTask(activity, outputFolderUri));
                return;
            }
            case 4: {
            ActivityResult result = (ActivityResult) o;
            Intent data = result.getData();
            // Multi-select returns URIs in ClipData, while single select uses getData, so a result
            // needs at least one of the two.
            if (result.getResultCode() != android.app.Activity.RESULT_OK || data == null || (data.getData() == null && data.getClipData() == null)) {
                return;
            }
            java.util.ArrayList<SourceFile> items = activity.queue;
            java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
            android.content.ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri item = clipData.getItemAt(i).getUri();
                    if (item != null) {
                        uris.add(item);
                    }
                }
            }
            if (data.getData() != null) {
                uris.add(data.getData());
            }
            // A URI is skipped if it is the file being converted or is already queued, compared by
            // string form. New items enter the queue at once, so a URI that appears both in
            // ClipData and in getData is added only once.
            int added = 0;
            for (Uri uri : uris) {
                String uriText = uri.toString();
                SourceFile current = activity.currentItem;
                if (current != null && uriText.equals(current.uri.toString())) {
                    continue;
                }
                boolean exists = false;
                for (SourceFile item : items) {
                    if (uriText.equals(item.uri.toString())) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    continue;
                }
                if ((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                    try {
                        activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException ignored) {
                        // Some providers grant temporary access only.
                    }
                }
                String name = null;
                // The display name comes from the provider. If the query gives no row, there is no
                // DISPLAY_NAME column or the name is blank, the name becomes audio_ followed by
                // the current milliseconds.
                try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex >= 0) {
                            name = cursor.getString(nameIndex);
                        }
                    }
                }
                if (name == null || name.trim().isEmpty()) {
                    name = "audio_" + System.currentTimeMillis();
                }
                items.add(new SourceFile(uri, name));
                added++;
            }
            // While a batch runs, new files raise batchTotal of that batch. Otherwise the old
            // result card is hidden and progress is reset to idle.
            if (added > 0) {
                if (activity.isConverting) {
                    activity.batchTotal += added;
                } else {
                    activity.resultCard.setVisibility(View.GONE);
                    activity.setProgress(0, activity.getString(R.string.progress_idle), false);
                }
                activity.refreshQueue();
                Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.files_added, added, added), Toast.LENGTH_SHORT).show();
            }
                return;
            }
            default: {
            ActivityResult result = (ActivityResult) o;
            Intent data = result.getData();
            if (result.getResultCode() != android.app.Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            Uri destinationUri = data.getData();
            // The data to save is the file stored in pendingSaveFile before the picker opened; if
            // that file is gone, nothing is written.
            if (activity.pendingSaveFile == null || !activity.pendingSaveFile.exists()) {
                Toast.makeText(activity, R.string.error_missing_file, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                activity.copyFileToUri(activity.pendingSaveFile, destinationUri);
                Toast.makeText(activity, R.string.export_done, Toast.LENGTH_SHORT).show();
            } catch (IOException exception) {
                Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // Reset in finally, so the next save starts from a clean state whether the copy
                // succeeded or threw.
                activity.pendingSaveFile = null;
                activity.pickerMimeType = "audio/*";
            }
                return;
            }
        }
    }

    /**
     * Keeps FFmpeg's last non-blank output line, which a failed conversion shows.
     */
    @Override
    public void apply(String line) {
        // Blank lines leave the previous note unchanged, and the stored text is trimmed.
        if (!line.trim().isEmpty()) {
            activity.statusNote = line.trim();
        }
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        try {
            activity.updatePrivacyOptionsVisibility();
            // The form is shown only when required. Its dismissal continues in ConsentFormCallback
            // kind 0, which then initialises ads.
            consentform.ConsentForms.showConsentFormIfRequired(activity, new ConsentFormCallback(activity, 0));
        } catch (RuntimeException exception) {
            activity.disableAds(exception);
        }
    }

    @Override
    public void onConsentInfoUpdateFailure(consentinfo.ConsentError formError) {
        try {
            // No form is shown on failure; after logging, ads are initialised directly with the
            // current state.
            Log.w("SoundSwap", "Consent update error (" + formError.code + "): " + formError.message);
            activity.updatePrivacyOptionsVisibility();
            activity.initMobileAds();
        } catch (RuntimeException exception) {
            activity.disableAds(exception);
        }
    }
}

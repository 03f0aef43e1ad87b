/*
 * One listener class serves many buttons of the main activity, and the kind given at construction
 * picks the action in onClick. The actions are: pick audio files, show the privacy options form,
 * start or cancel a batch conversion over the activity's queue, open, share or save the last
 * result, pick a folder when history exists, clear the history, and open the website or privacy
 * policy. Picker results come back through launchers the activity owns, so this class only builds
 * and launches intents and sets up batch state.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.brirorio.convertisseuraudio.MainActivity;
import com.brirorio.convertisseuraudio.R;

import consentform.ConsentForms;
import ffmpeg.FFmpegTask;

import java.util.ArrayList;

/**
 * Click handlers of the main activity; kind selects the action.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
            Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            picker.setType("*/*");
            picker.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "audio/*",
                    "application/ogg",
                    "application/flac",
                    "application/octet-stream"
            });
            picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // The persistable flag lets the result handler take a lasting read grant on each
            // returned URI.
            picker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            activity.pickAudioLauncher.launch(Intent.createChooser(picker, activity.getString(R.string.select_file)));
                return;
            }
            case 1: {
            // With ads disabled the privacy form is not offered, and a runtime failure from the
            // form disables ads instead of escaping the click.
            if (activity.adsDisabled) {
                return;
            }
            try {
                ConsentForms.showPrivacyOptionsForm(activity, new ConsentFormCallback(activity, 1));
            } catch (RuntimeException exception) {
                activity.disableAds(exception);
            }
                return;
            }
            case 2: {
            ArrayList<SourceFile> items = activity.queue;
            // Nothing starts with an empty queue or while a batch is running, so a second tap
            // cannot start a parallel batch.
            if (items.isEmpty() || activity.isConverting) {
                return;
            }
            // The spinner reports -1 when nothing is selected. Clamping keeps the index in range:
            // -1 becomes 0, and a position of 9 with 5 formats becomes 4.
            int selectedFormat = Math.max(0, activity.formatSpinner.getSelectedItemPosition());
            selectedFormat = Math.min(selectedFormat, activity.formatOptions.length - 1);
            OutputFormat selectedOption = activity.formatOptions[selectedFormat];
            // The slider value is rounded to whole kbps, so 127.6 becomes 128.
            int qualityKbps = Math.round(activity.qualitySlider.getValue());
            boolean normalize = activity.normalizeSwitch.isChecked();
            boolean keepMetadata = activity.metadataSwitch.isChecked();
            // The options are taken once here, and the batch counters and cancel flag are reset
            // before processNextInQueue starts the first file.
            activity.currentOptions = new ConversionOptions(selectedOption, qualityKbps, normalize, keepMetadata);
            activity.batchTotal = items.size();
            activity.completedCount = 0;
            activity.pendingSuccessCount = 0;
            activity.cancelRequested = false;
            activity.setConverting(true);
            activity.resultCard.setVisibility(View.GONE);
            activity.processNextInQueue();
                return;
            }
            case 3: {
            // Cancelling has two parts. The flag stops the next queued start, because
            // ConversionTask checks it. A running session is also cancelled natively by its id.
            if (activity.isConverting) {
                activity.cancelRequested = true;
            }
            FFmpegTask session = activity.ffmpegSession;
            if (session != null) {
                FFmpegKitConfig.nativeFFmpegCancel(session.sessionId);
                // Keeps the current percent and switches the bar to indeterminate with the
                // canceling text until the session ends.
                activity.setProgress(activity.progressIndicator.getProgress(), activity.getString(R.string.progress_canceling), true);
            } else if (activity.isConverting) {
                activity.setProgress(activity.progressIndicator.getProgress(), activity.getString(R.string.progress_canceling), true);
            }
                return;
            }
            case 4: {
            // Open, share and save all act on lastResultFile and defaultMimeType, which a
            // successful conversion or a tap on a history entry sets.
            if (!activity.hasResultFile()) {
                return;
            }
            // The file is passed as a content URI with a read grant, so the receiving app can read
            // it without access to the file path.
            Uri uri = activity.getShareUri(activity.lastResultFile);
            Intent open = new Intent(Intent.ACTION_VIEW);
            open.setDataAndType(uri, activity.defaultMimeType);
            open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(open);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(activity, R.string.error_no_audio_app, Toast.LENGTH_SHORT).show();
            }
                return;
            }
            case 5: {
            if (!activity.hasResultFile()) {
                return;
            }
            Uri uri = activity.getShareUri(activity.lastResultFile);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(activity.defaultMimeType);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A chooser is used, so the user picks the target app each time.
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
                return;
            }
            case 6: {
            if (!activity.hasResultFile()) {
                return;
            }
            // Saving goes through the same exportFile path that OpenFileClickListener uses.
            activity.exportFile(activity.lastResultFile, activity.defaultMimeType);
                return;
            }
            case 7: {
            // With an empty history there is nothing to write out, so a toast replaces the folder
            // picker.
            if (activity.loadHistory().length() == 0) {
                Toast.makeText(activity, R.string.error_no_result, Toast.LENGTH_SHORT).show();
            } else {
                activity.openDocumentLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
            }
                return;
            }
            case 8:
            // Removing the "history" key drops every saved result; ConversionCompleteTask writes
            // the same preferences file and key.
            activity.getSharedPreferences("converter_prefs", android.content.Context.MODE_PRIVATE)
                .edit().remove("history").apply();
            activity.refreshHistory();
                return;
            case 9: {
            Uri uri = Uri.parse(activity.getString(R.string.website_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(activity, R.string.error_no_browser, Toast.LENGTH_SHORT).show();
            }
                return;
            }
            // Every kind outside 0 to 9 opens the privacy policy link.
            default: {
            Uri uri = Uri.parse(activity.getString(R.string.privacy_policy_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(activity, R.string.error_no_browser, Toast.LENGTH_SHORT).show();
            }
            }
        }
    }
}

/*
 * A tap on a history entry makes its file the current result, if the file still exists. The
 * activity's last result file and MIME type are replaced, so the open, share and save buttons act
 * on it. The result card then shows the file's name, format label and size. A missing file only
 * shows a toast and leaves the current result unchanged.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.brirorio.convertisseuraudio.MainActivity;
import com.brirorio.convertisseuraudio.R;

import java.io.File;

/**
 * Shows a previous result file in the result card.
 */
public final class ResultClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final File outputFile;
    public final String mimeType;
    public final String format;

    public ResultClickListener(MainActivity activity, File outputFile, String mimeType, String format) {
        this.activity = activity;
        this.outputFile = outputFile;
        this.mimeType = mimeType;
        this.format = format;
    }

    @Override
    public final void onClick(View view) {
        if (!outputFile.exists()) {
            Toast.makeText(activity, R.string.error_missing_file, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.lastResultFile = outputFile;
        activity.defaultMimeType = mimeType;
        activity.resultCard.setVisibility(View.VISIBLE);
        activity.resultNameText.setText(outputFile.getName());
        activity.resultInfoText.setText(activity.getString(
                R.string.result_info,
                format,
                MainActivity.formatSize(outputFile.length())
        ));
    }
}

package app.ui;

import android.view.View;

import com.brirorio.convertisseuraudio.MainActivity;

import java.io.File;

/**
 * Click listener that passes a file and its MIME type to the activity's save action.
 */
public final class OpenFileClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final File outputFile;
    public final String mimeType;

    public OpenFileClickListener(MainActivity activity, File outputFile, String mimeType) {
        this.activity = activity;
        this.outputFile = outputFile;
        this.mimeType = mimeType;
    }

    @Override
    public final void onClick(View view) {
        // The file and MIME type are fixed at construction, so each listener saves its own file
        // regardless of the current result.
        activity.exportFile(outputFile, mimeType);
    }
}

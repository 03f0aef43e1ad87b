/*
 * Reports the end of an export. The bar goes to 100 when at least one file was processed and to 0
 * otherwise, with the idle text. A toast then shows both counts when any file failed, or a plural
 * done message keyed on the processed count.
 */
package app.ui;

import android.widget.Toast;

import com.brirorio.convertisseuraudio.MainActivity;
import com.brirorio.convertisseuraudio.R;

/**
 * Shows the final export summary.
 */
public final class ExportProgressRunnable implements Runnable {

    public final MainActivity activity;
    public final int processed;
    public final int failed;

    public ExportProgressRunnable(MainActivity activity, int processed, int failed) {
        this.activity = activity;
        this.processed = processed;
        this.failed = failed;
    }

    @Override
    public final void run() {
        activity.setProgress(processed > 0 ? 100 : 0, activity.getString(R.string.progress_idle), false);
        if (failed > 0) {
            Toast.makeText(activity, activity.getString(R.string.export_some_failed, processed, failed), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.export_all_done, processed, processed), Toast.LENGTH_SHORT).show();
        }
    }
}

package app.ui;

import com.brirorio.convertisseuraudio.MainActivity;

/**
 * Holds a reference to the main activity.
 */
public final class ActivityHolder {

    /**
     * Set once at construction and never reassigned.
     */
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}

package app.ui;

import com.brirorio.convertisseuraudio.MainActivity;
import com.google.android.material.slider.Slider;

/**
 * Holds a reference to the main activity; as the quality slider's listener it refreshes the
 * quality label.
 */
public final class ActivityHolder implements Slider.OnChangeListener {

    /**
     * Set once at construction and never reassigned.
     */
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        activity.updateQualityLabel();
    }
}

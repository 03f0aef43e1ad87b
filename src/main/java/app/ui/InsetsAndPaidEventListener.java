package app.ui;

import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Small callbacks of the main activity: the window insets listener of the root and the banner's
 * paid-event listener.
 */
public final class InsetsAndPaidEventListener implements OnApplyWindowInsetsListener, OnPaidEventListener {

    /**
     * Pads the view by the system bars, so content stays clear of them.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public final void onPaidEvent(long valueMicros, String currencyCode) {
        Log.i("SoundSwap", "Banner paid event: " + valueMicros + " micros " + currencyCode + ".");
    }
}

package com.brirorio.convertisseuraudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start in its host: Robolectric creates MainActivity and takes it to resumed, as a
 * launcher would, then prints the texts that the screen shows, one per line. Run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dpick=a.wav,b.flac (and optionally -Dformat=FLAC) it then stands in for the device's
 * file picker, hands those files to the select button, presses convert, and prints the screen
 * again when the queue is done.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.findViewById(R.id.rootContainer));
        String pick = System.getProperty("pick", "");
        if (pick.isEmpty()) return;
        activity.selectButton.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        String[] paths = pick.split(",");
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File(paths[0])));
        for (int i = 1; i < paths.length; i++) picked.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadow.receiveResult(request, Activity.RESULT_OK, result);
        for (int i = 0; i < activity.formatOptions.length; i++) {
            if (activity.formatOptions[i].label.equals(System.getProperty("format"))) activity.formatSpinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity.convertButton.performClick();
        while (activity.isConverting) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("----");
        print(activity.findViewById(R.id.rootContainer));
        if (activity.lastResultFile != null) System.out.println("Output: " + activity.lastResultFile);
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof Spinner) {
            System.out.println("[" + ((Spinner) view).getSelectedItem() + " ▾]");
        } else if (view instanceof Slider) {
            System.out.println("[slider " + Math.round(((Slider) view).getValue()) + "]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(view.isClickable() && !view.isEnabled() ? "(" + text.getText() + ")" : text.getText());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}

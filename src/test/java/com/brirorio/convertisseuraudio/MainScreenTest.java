/*
 * Checks the main screen of the activity that AppTestCase provides: its starting state, how the
 * format and quality choices change the quality label, and how picked audio files join the queue.
 * Each test reads the activity's widget fields directly and drives them through setters, clicks
 * and the shared pick and answer helpers.
 */
package com.brirorio.convertisseuraudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.ui.SourceFile;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {

    @Test
    public void startShowsTheEmptyMainScreen() {
        // The screen starts with nine output formats, MP3 first, a quality label of 192 kb/s, no
        // file and an empty history, and converting stays disabled until files are queued.
        assertEquals(9, activity.formatSpinner.getCount());
        assertEquals("MP3", activity.formatSpinner.getItemAtPosition(0));
        assertEquals("192 kb/s", activity.qualityValueText.getText().toString());
        assertEquals("No file selected", activity.selectedFileText.getText().toString());
        assertEquals(View.VISIBLE, activity.emptyHistoryText.getVisibility());
        assertFalse(activity.convertButton.isEnabled());
    }

    @Test
    public void formatAndQualityUpdateTheLabel() {
        activity.formatSpinner.setSelection(2);
        // Spinner selections reach their listener through the main looper, so idle() runs before
        // the label is read; format 2 shows Lossless instead of a bit rate.
        idle();
        assertEquals("Lossless", activity.qualityValueText.getText().toString());
        activity.formatSpinner.setSelection(0);
        idle();
        // The slider is read without idle(); once the format is back to MP3 the label shows its
        // value in kb/s.
        activity.qualitySlider.setValue(256);
        assertEquals("256 kb/s", activity.qualityValueText.getText().toString());
    }

    @Test
    public void pickedFilesAreQueuedOnce() throws Exception {
        Uri first = file("first.wav", new byte[4]);
        Uri second = file("second.flac", new byte[4]);
        Intent chooser = pick(first, second);
        // pick returns the chooser Intent, and the picker inside it asks for several audio
        // documents at once.
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("audio/*", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals("2 files added", toast());
        assertEquals("first.wav", ((SourceFile) activity.queue.get(0)).displayName);
        assertEquals("second.flac", ((SourceFile) activity.queue.get(1)).displayName);
        assertEquals("2 files waiting", activity.selectedFileText.getText().toString());
        assertTrue(activity.convertButton.isEnabled());

        // Picking a Uri that is already queued, then answering a selection with a null result,
        // leaves the queue at two entries.
        pick(first);
        activity.selectButton.performClick();
        answer(null);
        assertEquals(2, activity.queue.size());

        // The third pick is expected to get a generated name, audio_ followed by digits, rather
        // than unnamed.ogg.
        pick(file("unnamed.ogg", new byte[4]));
        assertTrue(((SourceFile) activity.queue.get(2)).displayName.matches("audio_\\d+"));
    }
}

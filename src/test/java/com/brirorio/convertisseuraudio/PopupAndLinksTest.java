/*
 * Checks two small app classes through their public members. SelectionListener built with 1 and a
 * popup clears the popup's hidden list selection for a real position, and built with 0 and the
 * activity refreshes the quality label. UriEventJob is shown to read its host's handler only when
 * the coroutine runs, so replacing the handler after building the job still takes effect.
 */
package com.brirorio.convertisseuraudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.MotionEvent;

import app.links.InputHandlers;
import app.links.UriEventHandler;
import app.links.UriEventJob;
import app.ui.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;

import popup.DropDownList;
import popup.ListPopup;

public class PopupAndLinksTest extends AppTestCase {

    @Test
    public void popupSelectionShowsTheListSelectionAgain() {
        ListPopup popup = new ListPopup();
        popup.dropDownList = new DropDownList(activity);
        popup.dropDownList.setListSelectionHidden(true);
        SelectionListener listener = new SelectionListener(1, popup);
        // A position of -1 leaves the selection hidden; position 2 clears the flag.
        listener.onItemSelected(popup.dropDownList, null, -1, -1);
        assertTrue(popup.dropDownList.listSelectionHidden);
        listener.onItemSelected(popup.dropDownList, null, 2, 2);
        assertFalse(popup.dropDownList.listSelectionHidden);
        // A popup with no drop-down list and a null parent must be handled without throwing;
        // nothing else is checked.
        new SelectionListener(1, new ListPopup()).onItemSelected(null, null, 2, 2);

        // The label is blanked first, so the assertion proves that the listener built with 0
        // rewrote it for format 0.
        activity.qualityValueText.setText("");
        new SelectionListener(0, activity).onItemSelected(activity.formatSpinner, null, 0, 0);
        assertEquals("192 kb/s", activity.qualityValueText.getText().toString());
    }

    /**
     * Minimal InputHandlers whose handler field the test can replace between building the job and
     * running it.
     */
    static final class Host implements InputHandlers {
        UriEventHandler handler;

        @Override
        public UriEventHandler getHandler() {
            return handler;
        }
    }

    @Test
    public void uriEventJobCallsTheHandlerThatTheHostHoldsWhenItRuns() throws Exception {
        List<Object> calls = new ArrayList<>();
        Host host = new Host();
        host.handler = (uri, event, continuation) -> calls.add("first handler called");
        Uri uri = Uri.parse("https://example.com/track");
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        // The job is built while the first handler is set and the handler is swapped afterwards;
        // the recorded calls show only the second one ran, with the job's Uri and event in that
        // order.
        UriEventJob job = new UriEventJob(host, uri, event);
        host.handler = (handledUri, handledEvent, continuation) -> {
            calls.add(handledUri);
            calls.add(handledEvent);
            return Unit.INSTANCE;
        };
        // runBlocking runs the job as the coroutine body on this thread and returns once it
        // completes, so the list can be checked right after.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, job);
        assertEquals(Arrays.asList(uri, event), calls);
    }
}

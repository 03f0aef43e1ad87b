/*
 * Item-selection listener with two uses picked by kind. Kind 0 treats the target as the main
 * activity and refreshes the quality label on any change, including when nothing is selected.
 * Other kinds treat the target as a ListPopup and make its drop-down list's selection visible
 * again for a real position. The target's type must match the kind, or the cast throws
 * ClassCastException.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.brirorio.convertisseuraudio.MainActivity;

import popup.DropDownList;
import popup.ListPopup;

/**
 * Item-selection listener.
 *
 * <p>kind 0 updates the activity's quality label; any other kind shows the
 * list selection of a popup's drop-down list again.
 */
public final class SelectionListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object target;

    public SelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void handleNothingSelected(AdapterView parent) {}

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (kind) {
            case 0: {
            MainActivity activity = (MainActivity) target;
            activity.updateQualityLabel();
                return;
            }
            default: {
            return;
            }
        }
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
            MainActivity activity = (MainActivity) target;
            activity.updateQualityLabel();
                return;
            }
            default: {
            // Position -1 means no item, and a popup without a drop-down list is left untouched.
            if (position != -1) {
                DropDownList list = ((ListPopup) target).dropDownList;
                if (list != null) {
                    list.setListSelectionHidden(false);
                }
            }
            }
        }
    }
}

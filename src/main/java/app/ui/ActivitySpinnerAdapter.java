/*
 * Spinner adapter over a list of names that lets the platform's simple spinner layout build each
 * row and then applies the activity's shared label style to it. The closed spinner and each
 * drop-down row get the same text style. Only drop-down rows also take the alternate panel
 * background colour.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brirorio.convertisseuraudio.MainActivity;
import com.brirorio.convertisseuraudio.R;

import java.util.ArrayList;

/**
 * Spinner adapter that styles its item and drop-down views.
 */
public final class ActivitySpinnerAdapter extends ArrayAdapter {

    public final MainActivity activity;

    public ActivitySpinnerAdapter(MainActivity activity, MainActivity context, ArrayList names) {
        super(context, android.R.layout.simple_spinner_item, names);
        this.activity = activity;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast depends on the row layout being a bare TextView, as simple_spinner_item is.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        MainActivity.applyLabelStyle(activity, view);
        view.setBackgroundColor(activity.getColor(R.color.panel_alt));
        return view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        MainActivity.applyLabelStyle(activity, view);
        return view;
    }
}

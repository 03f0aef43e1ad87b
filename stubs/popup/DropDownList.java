/* Stand-in for AppCompat's internal DropDownListView (not public API): a ListView that keeps whether its selection is hidden. */
package popup;

import android.content.Context;
import android.widget.ListView;

public class DropDownList extends ListView {
    public boolean listSelectionHidden;

    public DropDownList(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        listSelectionHidden = hidden;
    }
}

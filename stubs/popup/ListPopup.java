/* Stand-in for AppCompat's internal list popup (not public API): holds its drop-down list, if any. */
package popup;

public class ListPopup {
    public DropDownList dropDownList;
}

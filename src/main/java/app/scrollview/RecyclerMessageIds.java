/*
 * Integer identifiers for recycler-view error messages and a notification overflow label, kept as
 * fixed constants.
 */
package app.scrollview;

public final class RecyclerMessageIds {
    public static final int dsv_ex_msg_adapter_wrong_recycler = 2131886143;
    public static final int dsv_ex_msg_dont_set_lm = 2131886144;
    public static final int status_bar_notification_info_overflow = 2131886246;
}

/*
 * Integer IDs for layout files, passed when inflating a view or setting a screen's content. The
 * activity_native_big_* and activity_native_combine entries and the pop_native_view_* entries form
 * two families of seven with matching variants: frame, frame without icon, max, max with icon on
 * top, max without icon, normal and combine.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$layout {
    public static int activity_native_big_frame = 2131492893;
    public static int activity_native_big_frame_no_icon = 2131492894;
    public static int activity_native_big_max = 2131492895;
    public static int activity_native_big_max_icon_top = 2131492896;
    public static int activity_native_big_max_no_icon = 2131492897;
    public static int activity_native_big_normal = 2131492898;
    public static int activity_native_combine = 2131492899;
    /**
     * The field is spelled lauch_activity, and any reference must use that exact spelling.
     */
    public static int lauch_activity = 2131492923;
    public static int pop_native_view_combine = 2131493028;
    public static int pop_native_view_frame = 2131493029;
    public static int pop_native_view_frame_no_icon = 2131493030;
    public static int pop_native_view_max = 2131493031;
    public static int pop_native_view_max_icon_top = 2131493032;
    public static int pop_native_view_max_no_icon = 2131493033;
    public static int pop_native_view_normal = 2131493034;

    private R$layout() {
    }
}

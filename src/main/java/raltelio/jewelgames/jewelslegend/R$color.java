/*
 * Integer IDs for color resources, passed to Android calls that resolve a color by ID; the fields
 * hold IDs, not color values.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$color {
    public static int black = 2131034168;
    public static int black_overlay = 2131034169;
    public static int gnt_ad_green = 2131034239;
    public static int gnt_black = 2131034240;
    public static int gnt_blue = 2131034241;
    public static int gnt_gray = 2131034242;
    public static int gnt_green = 2131034243;
    public static int gnt_outline = 2131034244;
    public static int gnt_red = 2131034245;
    public static int gnt_test_background_color = 2131034246;
    public static int gnt_test_background_color_2 = 2131034247;
    public static int gnt_white = 2131034248;
    public static int light_blue_600 = 2131034251;
    public static int light_blue_900 = 2131034252;
    public static int light_blue_A200 = 2131034253;
    public static int light_blue_A400 = 2131034254;
    /**
     * Like every field here, this is a lookup ID, so it says nothing about how transparent the
     * color actually is.
     */
    public static int subtransparent_background = 2131034382;
    public static int white = 2131034406;

    /**
     * The private constructor leaves the class usable only through its static fields.
     */
    private R$color() {
    }
}

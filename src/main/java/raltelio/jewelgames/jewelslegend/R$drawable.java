/*
 * Integer IDs for drawable resources such as button, badge, icon and shape images, used wherever a
 * view loads an image by ID.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$drawable {
    public static int ad_badge_ = 2131165273;
    public static int app_logo = 2131165277;
    public static int backbtn = 2131165330;
    public static int btn = 2131165331;
    public static int btn_160x660 = 2131165332;
    public static int close = 2131165342;
    public static int gnt_outline_shape = 2131165396;
    public static int gnt_rounded_corners_shape = 2131165397;
    public static int googleplay = 2131165400;
    public static int installbtn = 2131165408;
    public static int star = 2131165699;

    /**
     * Private constructor; only the static fields are meant to be used.
     */
    private R$drawable() {
    }
}

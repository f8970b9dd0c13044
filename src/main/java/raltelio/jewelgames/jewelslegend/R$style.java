/*
 * Integer ID of the one theme style, applied by referencing this ID.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$style {
    public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131820853;

    private R$style() {
    }
}

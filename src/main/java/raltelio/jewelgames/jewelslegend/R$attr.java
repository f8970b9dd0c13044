/*
 * Integer IDs for custom view attributes; the same values reappear as entries in the attribute
 * arrays of R$styleable.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$attr {
    public static int fullscreenBackgroundColor = 2130903323;
    public static int fullscreenTextColor = 2130903324;
    public static int gnt_template_type = 2130903326;
    public static int outlineColor = 2130903509;
    public static int outlineSize = 2130903510;

    private R$attr() {
    }
}

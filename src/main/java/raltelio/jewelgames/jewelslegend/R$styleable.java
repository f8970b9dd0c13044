/*
 * Attribute arrays plus index constants for reading a TypedArray; each Name_attr index is a
 * position in its matching array.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$styleable {
    /**
     * Entries equal the two fullscreen R$attr values, so index 0 reads the background color and
     * index 1 the text color.
     */
    public static int[] FullscreenAttrs = {2130903323, 2130903324};
    public static int FullscreenAttrs_fullscreenBackgroundColor = 0;
    public static int FullscreenAttrs_fullscreenTextColor = 1;
    public static int[] PopTemplateView = new int[0];
    public static int[] StrokeTextView = new int[0];
    public static int[] TemplateView = {2130903326};
    public static int TemplateView_gnt_template_type = 0;
    /**
     * Indexes 0 to 3 are the android_shadow entries and 4 to 5 equal R$attr outlineColor and
     * outlineSize; reordering would break every index below.
     */
    public static int[] TextViewOutline = {16843105, 16843106, 16843107, 16843108, 2130903509, 2130903510};
    public static int TextViewOutline_android_shadowColor = 0;
    public static int TextViewOutline_android_shadowDx = 1;
    public static int TextViewOutline_android_shadowDy = 2;
    public static int TextViewOutline_android_shadowRadius = 3;
    public static int TextViewOutline_outlineColor = 4;
    public static int TextViewOutline_outlineSize = 5;

    private R$styleable() {
    }
}

/*
 * Integer IDs for views declared in layouts, used to find a view inside an inflated layout. Many
 * names come in _1 and _2 pairs (headline, icon, content, media, call-to-action button and text,
 * star and Google text), giving two parallel sets of view slots. The pop_native_view_* and
 * pop_template_* entries name containers for the popup layout variants.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$id {
    /**
     * This field and the lower-case constraintLayout are separate fields with different values, so
     * using the wrong case looks up a different view or none.
     */
    public static int ConstraintLayout = 2131296258;
    public static int ad_badge = 2131296325;
    public static int ad_choice_1 = 2131296326;
    public static int ad_choice_2 = 2131296327;
    public static int adchoice = 2131296333;
    public static int adschoice = 2131296337;
    public static int adsposlayout = 2131296338;
    public static int backbtn2 = 2131296381;
    public static int btn_back = 2131296414;
    /**
     * Each call-to-action button has a matching text_call_action field with the same suffix, and
     * the suffixes must match for the button and its label to come from the same set.
     */
    public static int btn_call_action_1 = 2131296415;
    public static int btn_call_action_2 = 2131296416;
    public static int btntext = 2131296417;
    public static int btntext2 = 2131296418;
    public static int constraintLayout = 2131296459;
    public static int content = 2131296461;
    public static int content_1 = 2131296463;
    public static int content_2 = 2131296464;
    public static int content_image_1 = 2131296465;
    public static int content_image_2 = 2131296466;
    public static int content_media_1 = 2131296467;
    public static int content_media_2 = 2131296468;
    public static int delayTime2 = 2131296480;
    public static int headline = 2131296552;
    public static int headline_1 = 2131296553;
    public static int headline_2 = 2131296554;
    public static int icon = 2131296560;
    public static int icon_1 = 2131296561;
    public static int icon_2 = 2131296562;
    public static int imageView = 2131296572;
    public static int imageView2 = 2131296573;
    public static int imageView4 = 2131296574;
    public static int imageView6 = 2131296575;
    public static int imageView7 = 2131296576;
    public static int image_google_1 = 2131296577;
    public static int image_google_2 = 2131296578;
    public static int image_star_1 = 2131296580;
    public static int image_star_2 = 2131296581;
    public static int installbtn = 2131296587;
    public static int layout_icon_1 = 2131296619;
    public static int layout_icon_2 = 2131296620;
    public static int media_view = 2131296825;
    public static int mediaimageView = 2131296826;
    public static int middle = 2131296828;
    /**
     * The two native ad view IDs head the _1 and _2 sets; looking up a _1 child under the _2 view
     * would search the wrong set.
     */
    public static int native_ad_view_1 = 2131296834;
    public static int native_ad_view_2 = 2131296835;
    /**
     * A layout in R$layout has this same name but a different value, so a view ID from this class
     * can't stand in for the layout ID, or the reverse.
     */
    public static int pop_native_view_frame = 2131296872;
    public static int pop_native_view_max_icon_top = 2131296873;
    public static int pop_native_view_max_no_icon = 2131296874;
    public static int pop_native_view_normal = 2131296875;
    public static int pop_template_frame = 2131296876;
    public static int pop_template_frame_no_icon = 2131296877;
    public static int pop_template_max = 2131296878;
    public static int pop_template_max_icon_top = 2131296879;
    public static int pop_template_max_no_icon = 2131296880;
    public static int pop_template_normal = 2131296881;
    public static int pop_template_view_combine = 2131296882;
    /**
     * primary, its numbered forms and its no_icon forms are five distinct IDs; code must use the
     * one declared in the layout it searches.
     */
    public static int primary = 2131296886;
    public static int primary_1 = 2131296887;
    public static int primary_2 = 2131296888;
    public static int primary_no_icon_1 = 2131296889;
    public static int primary_no_icon_2 = 2131296890;
    /**
     * secondary2 has no underscore, unlike secondary_1 and secondary_2, and is its own separate
     * ID.
     */
    public static int secondary2 = 2131296931;
    public static int secondary_1 = 2131296932;
    public static int secondary_2 = 2131296933;
    public static int startNum = 2131296983;
    public static int textView5 = 2131297015;
    public static int text_call_action_1 = 2131297016;
    public static int text_call_action_2 = 2131297017;
    public static int text_delay = 2131297018;
    public static int text_google_1 = 2131297019;
    public static int text_google_2 = 2131297020;
    public static int text_star_1 = 2131297021;
    public static int text_star_2 = 2131297022;
    public static int top_layout = 2131297035;

    private R$id() {
    }
}

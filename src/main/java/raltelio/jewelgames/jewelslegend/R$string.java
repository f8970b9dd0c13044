/*
 * Integer IDs for string resources; each field resolves to text at runtime through a resource
 * lookup, so the values here are IDs, not the strings themselves.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$string {
    /**
     * _15 and _4_7 are legal Java identifiers only because of the leading underscore, since an
     * identifier may not start with a digit.
     */
    public static int _15 = 2131755009;
    public static int _4_7 = 2131755010;
    /**
     * The admob_, facebook_, firebase_, google_ and gcm_ entries are configuration strings read by
     * ID; their text lives in the resources, not in this class.
     */
    public static int admob_app_id = 2131755039;
    public static int admob_banner_id = 2131755040;
    public static int admob_interstitial_id = 2131755041;
    public static int admob_rewarded_id = 2131755042;
    public static int app_name = 2131755048;
    public static int bubble_shooter_viking_pop = 2131755063;
    public static int default_web_client_id = 2131755119;
    public static int dummy_button = 2131755125;
    public static int dummy_content = 2131755126;
    public static int enjoy_novestoryline_gameplay_feel = 2131755145;
    public static int facebook_app_id = 2131755146;
    public static int facebook_client_token = 2131755147;
    public static int fb_login_protocol_scheme = 2131755151;
    public static int firebase_database_url = 2131755153;
    public static int first_fragment_label = 2131755154;
    public static int game_services_project_id = 2131755155;
    public static int gcm_defaultSenderId = 2131755156;
    public static int google_api_key = 2131755157;
    public static int google_app_id = 2131755158;
    public static int google_crash_reporting_api_key = 2131755159;
    public static int google_storage_bucket = 2131755160;
    public static int googleplay = 2131755161;
    public static int hello_first_fragment = 2131755164;
    public static int hello_second_fragment = 2131755165;
    public static int install = 2131755166;
    /**
     * next and previous are plain IDs like the rest; the text they show depends on the resources
     * and the device locale.
     */
    public static int next = 2131755255;
    public static int previous = 2131755272;
    public static int project_id = 2131755273;
    public static int second_fragment_label = 2131755286;
    public static int tag_key_translation_z = 2131755301;
    public static int title_activity_native = 2131755303;
    public static int todo = 2131755304;

    private R$string() {
    }
}

/*
 * Integer ID of the XML resource holding remote config defaults.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$xml {
    public static int remote_config_defaults = 2131951624;

    private R$xml() {
    }
}

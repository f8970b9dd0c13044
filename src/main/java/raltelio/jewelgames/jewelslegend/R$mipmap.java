/*
 * Integer ID for the launcher icon, stored as a mipmap resource.
 */
package raltelio.jewelgames.jewelslegend;

public final class R$mipmap {
    public static int ic_launcher = 2131623936;

    private R$mipmap() {
    }
}

/*
 * Holds the integer resource identifiers for the arc, ring and text colors as constants.
 */
package pelmedex.com.github.circularcountdown;

public final class ColorIds {
    public static final int arcColor = 2131034220;
    public static final int ringColor = 2131034221;
    public static final int textColor = 2131034222;
}

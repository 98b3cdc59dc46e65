/*
 * Holds the integer identifiers of the seconds and unit views as constants.
 */
package pelmedex.com.github.circularcountdown;

public final class ViewIds {
    public static final int secondsId = 2131296384;
    public static final int unitId = 2131296385;
}

/*
 * Holds the integer resource identifier of the content layout as a constant.
 */
package pelmedex.com.github.circularcountdown;

public final class LayoutIds {
    public static final int contentLayout = 2131492897;
}

/*
 * Holds the integer resource identifier of the label string as a constant.
 */
package pelmedex.com.github.circularcountdown;

public final class StringIds {
    public static final int label = 2131099735;
}

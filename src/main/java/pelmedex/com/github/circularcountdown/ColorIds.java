package pelmedex.com.github.circularcountdown;

/**
 * Compile-time constants are inlined into callers, so changing one requires recompiling them.
 */
public final class ColorIds {
    public static final int firstColor = 2131034220;
    public static final int secondColor = 2131034221;
    public static final int thirdColor = 2131034222;
}

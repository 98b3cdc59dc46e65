package tech.lorvirio.alarm.Activity.Settings;

/**
 * Callbacks from SeekBarController, one per bar; the flag passed is always true.
 */
public interface SeekChangeListener {
        void onFirstSeekChanged(boolean changed);
        void onSecondSeekChanged(boolean changed);

}

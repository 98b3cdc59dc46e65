package tech.lorvirio.alarm.Activity.Settings;

import java.util.ArrayList;

/**
 * Callbacks for slot events; each one receives the slot number concerned.
 */
public interface SettingsListener {

    void onSlotSelected(int slot);

    void onSlotChanged(int slot);

    void onSlotCleared(int slot);

    void onOptionsLoaded(int slot, ArrayList<String> options);
}

package tech.lorvirio.alarm.model;

/**
 * Relay 1. active can be set but not read here, and note, the delay, stays null until set.
 */
public class AlarmPreset {
    Boolean active;
    String title;
    String note = null;


    public String getTitle() {
        return title;
    }

    public String getDelay(){
        return note;
    }


    public void setActive(Boolean active){
        this.active = active;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setDelay(String note){
        this.note = note;
    }

}

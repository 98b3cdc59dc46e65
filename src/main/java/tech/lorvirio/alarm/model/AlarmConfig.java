package tech.lorvirio.alarm.model;

/**
 * Relay 2. enabled can be set but has no getter, and ringtone, the delay, stays null until set.
 */
public class AlarmConfig {
    Boolean enabled;
    String name;
    String ringtone = null;





    public String getName(){
        return name;
    }

    public String getDelay(){
        return ringtone;
    }



    public void setEnabled(Boolean enabled){
        this.enabled = enabled;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setDelay(String ringtone){
        this.ringtone = ringtone;
    }

}

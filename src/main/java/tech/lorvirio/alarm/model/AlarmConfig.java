package tech.lorvirio.alarm.model;

/**
 * Plain holder. enabled can be set but has no getter, and ringtone stays null until set.
 */
public class AlarmConfig {
    Boolean enabled;
    String name;
    String ringtone = null;





    public String getName(){
        return name;
    }

    public String getNote(){
        return ringtone;
    }



    public void setEnabled(Boolean enabled){
        this.enabled = enabled;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setNote(String ringtone){
        this.ringtone = ringtone;
    }

}

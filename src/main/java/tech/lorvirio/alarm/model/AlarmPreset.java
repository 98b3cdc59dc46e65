package tech.lorvirio.alarm.model;

/**
 * Plain holder. active can be set but not read here, and note stays null until set.
 */
public class AlarmPreset {
    Boolean active;
    String title;
    String note = null;


    public String getTitle() {
        return title;
    }

    public String getNote(){
        return note;
    }


    public void setActive(Boolean active){
        this.active = active;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setNote(String note){
        this.note = note;
    }

}

package tech.lorvirio.alarm.model;

/**
 * Mutable bean with boxed fields. Fields without defaults below are null until set, so unboxing
 * them into a primitive can throw NullPointerException.
 */
public class Site {
    String siteName;
    /**
     * synced and archived have setters but no getters in this class.
     */
    Boolean active;
    Boolean synced;
    Boolean archived;
    String code;
    String phone;
    // User phones 1 to 5. Field names are the keys of the stored JSON, so they stay as they are.
    String address;
    String city;
    String region;
    String country;
    String zipCode;
    /**
     * The master marks of user phones 1 to 5 start false, so a new Site returns false rather than
     * null. Passing null to a setter brings the null case back.
     */
    Boolean sirenEnabled = false;
    Boolean vibrateEnabled = false;
    Boolean soundEnabled = false;
    Boolean flashEnabled = false;
    Boolean repeatEnabled = false;


    /**
     * schedule (relay 1) and config (relay 2) stay null until set, so callers must check them
     * before reading their fields.
     */
    AlarmPreset schedule;
    AlarmConfig config;


    public void setUserPhone4Master(Boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public void setUserPhone5Master(Boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRelay1(AlarmPreset schedule) {
        this.schedule = schedule;
    }

    public void setRelay2(AlarmConfig config) {
        this.config = config;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public void setSiteName(String siteName){
        this.siteName = siteName;
    }


    /**
     * Returns the boxed value, which is null unless setActive was called.
     */
    public Boolean isActive(){
        return active;
    }

    //Localisation

    public String getUserPhone1() {
        return address;
    }

    public String getUserPhone2() {
        return city;
    }

    public String getUserPhone3() {
        return region;
    }

    public String getUserPhone4() {
        return country;
    }

    public String getUserPhone5() {
        return zipCode;
    }

    // Master marks of user phones 1 to 5
    public Boolean isUserPhone1Master(){
        return sirenEnabled;
    }

    public Boolean isUserPhone2Master(){
        return vibrateEnabled;
    }

    public Boolean isUserPhone3Master(){
        return soundEnabled;
    }

    public Boolean isUserPhone4Master(){
        return flashEnabled;
    }

    public Boolean isUserPhone5Master(){
        return repeatEnabled;
    }



    public String getCode() {
        return code;
    }

    public String getPhone(){
        return phone;
    }

    public AlarmPreset getRelay1() {
        return schedule;
    }

    public AlarmConfig getRelay2() {
        return config;
    }


    public String getSiteName(){
        return siteName;
    }

    public void setActive(Boolean active){
        this.active = active;
    }

    public void setSynced(Boolean synced){
        this.synced = synced;
    }

    public void setUserPhone1(String address) {
        this.address = address;
    }

    public void setUserPhone2(String city) {
        this.city = city;
    }

    public void setUserPhone3(String region) {
        this.region = region;
    }

    public void setUserPhone4(String country) {
        this.country = country;
    }

    public void setUserPhone5(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setUserPhone1Master(Boolean sirenEnabled) {
        this.sirenEnabled = sirenEnabled;
    }

    public void setUserPhone2Master(Boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public void setUserPhone3Master(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

}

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
    String address;
    String city;
    String region;
    String country;
    String zipCode;
    /**
     * The five alarm options start false, so a new Site returns false rather than null. Passing
     * null to a setter brings the null case back.
     */
    Boolean sirenEnabled = false;
    Boolean vibrateEnabled = false;
    Boolean soundEnabled = false;
    Boolean flashEnabled = false;
    Boolean repeatEnabled = false;


    /**
     * schedule and config stay null until set, so callers must check them before reading their
     * fields.
     */
    AlarmPreset schedule;
    AlarmConfig config;


    public void setFlashEnabled(Boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public void setRepeatEnabled(Boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSchedule(AlarmPreset schedule) {
        this.schedule = schedule;
    }

    public void setConfig(AlarmConfig config) {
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

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getZipCode() {
        return zipCode;
    }

    //Alarm Options
    public Boolean isSirenEnabled(){
        return sirenEnabled;
    }

    public Boolean isVibrateEnabled(){
        return vibrateEnabled;
    }

    public Boolean isSoundEnabled(){
        return soundEnabled;
    }

    public Boolean isFlashEnabled(){
        return flashEnabled;
    }

    public Boolean isRepeatEnabled(){
        return repeatEnabled;
    }



    public String getCode() {
        return code;
    }

    public String getPhone(){
        return phone;
    }

    public AlarmPreset getSchedule() {
        return schedule;
    }

    public AlarmConfig getConfig() {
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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setSirenEnabled(Boolean sirenEnabled) {
        this.sirenEnabled = sirenEnabled;
    }

    public void setVibrateEnabled(Boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

}

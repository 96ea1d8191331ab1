/*
 * Carries one job's fields from the place that reads them to the place that writes them, with a
 * getter and a setter for most fields. Every field but id can be changed after construction, so a
 * record can be filled in step by step. Both timestamps are epoch milliseconds.
 */
package app.model;

/**
 * Plain holder for one job record (a row of the Jobs table). String fields start empty rather
 * than null, and latitude and longitude start at 0.0 until they are set.
 */
public class JobInfo {
    private long createdAt;
    private long updatedAt;
    private String customer;
    private String address;
    private String city;
    /**
     * Set only by the constructor; no setter changes it.
     */
    private String id;
    /**
     * Stays 0.0 until setLatitude runs, so a stored 0.0 looks the same as a value never set;
     * longitude works the same way.
     */
    private double latitude;
    private double longitude;
    private String notes;
    private String postal;
    private String state;
    private String title;

    /**
     * The id is stored as given, with no check, so a null id stays null.
     */
    public JobInfo(String id) {
        this.id = id;
        this.customer = "";
        // createdAt and updatedAt come from two separate clock reads, so both hold epoch milliseconds
        // that may differ slightly.
        this.createdAt = System.currentTimeMillis();
        this.updatedAt = System.currentTimeMillis();
        this.address = "";
        this.city = "";
        this.state = "";
        this.postal = "";
        this.title = "";
        this.notes = "";
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getCustomer() {
        return customer;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPostal() {
        return postal;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overwrites the construction time with any value, for example a stored row's timestamp.
     */
    public void setCreatedAt(long newCreatedAt) {
        createdAt = newCreatedAt;
    }

    /**
     * Takes any value. Nothing ties it to createdAt, and the other setters never move it forward.
     */
    public void setUpdatedAt(long newUpdatedAt) {
        updatedAt = newUpdatedAt;
    }

    public void setCustomer(String newCustomer) {
        customer = newCustomer;
    }

    public void setAddress(String newAddress) {
        address = newAddress;
    }

    public void setCity(String newCity) {
        city = newCity;
    }

    public void setLatitude(double newLatitude) {
        latitude = newLatitude;
    }

    public void setLongitude(double newLongitude) {
        longitude = newLongitude;
    }

    public void setNotes(String newNotes) {
        notes = newNotes;
    }

    public void setPostal(String newPostal) {
        postal = newPostal;
    }

    public void setState(String newState) {
        state = newState;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }
}

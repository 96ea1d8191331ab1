package app.model;

/**
 * Plain holder for one device record. String fields start empty rather than null, and latitude and
 * longitude start at 0.0 until they are set.
 */
public class DeviceInfo {
    private String createdAt;
    private String updatedAt;
    private String token;
    private long createdTime;
    private long path;
    private String id;
    private double latitude;
    private double longitude;
    private String city;
    private String region;
    private String country;
    private String zone;

    /**
     * The id is fixed here; there is no setter for it.
     */
    public DeviceInfo(String id) {
        this.id = id;
        this.token = "";
        // createdTime and path come from two separate clock reads, so both hold epoch milliseconds
        // that may differ slightly.
        this.createdTime = System.currentTimeMillis();
        this.path = System.currentTimeMillis();
        this.createdAt = "";
        this.updatedAt = "";
        this.country = "";
        this.region = "";
        this.zone = "";
        this.city = "";
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getToken() {
        return token;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getPath() {
        return path;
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

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getZone() {
        return zone;
    }

    public void setCreatedAt(String newHost) {
        createdAt = newHost;
    }

    public void setUpdatedAt(String newPath) {
        updatedAt = newPath;
    }

    public void setToken(String newToken) {
        token = newToken;
    }

    public void setCreatedTime(long newHost) {
        createdTime = newHost;
    }

    public void setPath(long newPath) {
        path = newPath;
    }

    public void setLatitude(double newPath) {
        latitude = newPath;
    }

    public void setLongitude(double newPath) {
        longitude = newPath;
    }

    public void setCity(String newPath) {
        city = newPath;
    }

    public void setRegion(String newPath) {
        region = newPath;
    }

    public void setCountry(String newPath) {
        country = newPath;
    }

    public void setZone(String newPath) {
        zone = newPath;
    }
}

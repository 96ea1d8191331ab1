package app.model;

/**
 * Plain holder for one device record. String fields start empty rather than null, and latitude and
 * longitude start at 0.0 until they are set.
 */
public class DeviceInfo {
    private long createdAt;
    private long updatedAt;
    private String token;
    private String host;
    private String path;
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
        // createdAt and updatedAt come from two separate clock reads, so both hold epoch milliseconds
        // that may differ slightly.
        this.createdAt = System.currentTimeMillis();
        this.updatedAt = System.currentTimeMillis();
        this.host = "";
        this.path = "";
        this.country = "";
        this.region = "";
        this.zone = "";
        this.city = "";
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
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

    public void setCreatedAt(long newCreatedAt) {
        createdAt = newCreatedAt;
    }

    public void setUpdatedAt(long newUpdatedAt) {
        updatedAt = newUpdatedAt;
    }

    public void setToken(String newToken) {
        token = newToken;
    }

    public void setHost(String newHost) {
        host = newHost;
    }

    public void setPath(String newPath) {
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

package app.model;

/**
 * Name and value are fixed at construction. Only label and description can change, and both start
 * as empty strings.
 */
public class ServerEntry {
    private String label;
    private String description;
    private String name;
    private String value;

    public ServerEntry(String entryName, String entryValue) {
        this.name = entryName;
        this.value = entryValue;
        this.label = "";
        this.description = "";
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String displayName) {
        label = displayName;
    }

    public void setDescription(String headerText) {
        description = headerText;
    }
}

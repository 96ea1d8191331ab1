package permission;

/**
 * One Android permission together with the string resource that explains why it is needed.
 */
public class PermissionItem {

    private final String permission;
    private final int messageRes;

    public PermissionItem(String permission, int messageRes) {
        this.permission = permission;
        this.messageRes = messageRes;
    }

    public String getPermission() {
        return permission;
    }

    public int getMessageRes() {
        return messageRes;
    }
}

/*
 * Builds two message strings with static methods: one appends a monitor status code, the other
 * appends an HTTP error number.
 */
package app.analytics2;

import kotlin.jvm.internal.Intrinsics;

public final class StatusMessages {
    public static final StatusMessages INSTANCE = new StatusMessages();

    public static String busyMessage(String status) {
        Intrinsics.checkNotNullParameter(status, "status");
        return "Monitor status busy. Status code: " + status;
    }

    private StatusMessages() {
    }

    public static String httpErrorMessage(int n) {
        return "Http error: " + n;
    }
}

package app.callback;

/**
 * Reports once whether a connection or a confirmed action succeeded.
 */
public interface ConnectionCallback {
    void onConnectionResult(boolean success);
}

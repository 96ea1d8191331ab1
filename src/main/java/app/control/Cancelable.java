/*
 * Contract for control fragments whose active flow can be cancelled with one cancel() call.
 */
package app.control;

public interface Cancelable {
    void cancel();
}

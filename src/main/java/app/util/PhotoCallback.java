package app.util;

import java.io.File;

/**
 * Receives the files of a capture once they are known; null when there are none.
 */
public interface PhotoCallback {

    void onResult(File[] files);
}

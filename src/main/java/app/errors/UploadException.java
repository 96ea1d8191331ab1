package app.errors;

/**
 * A firmware file transfer answered with an HTTP status other than 200.
 */
public class UploadException extends Exception {

    public UploadException(String message) {
        super(message);
    }
}

package http.message;

import b8.g_2;

import java.io.Serializable;

/**
 * All fields are final, so an instance never changes after construction.
 */
public class BasicStatusLine implements g_2,
        Cloneable,
        Serializable {
    /**
     * The protocol version.
     */
    private final b8.f_2 protocolVersion;

    /**
     * The status code.
     */
    private final int statusCode;

    /**
     * The reason phrase.
     */
    private final String reasonPhrase;
    /**
     * Creates a status line with the given version, status, and reason.
     *
     * @param version    the protocol version of the response
     * @param statusCode the status code of the response
     * @param reasonPhrase  the reason phrase to the status code, or
     *                   {@code null}
     */
    public BasicStatusLine(final b8.f_2 version, int statusCode, String reasonPhrase) {
        this.protocolVersion = f8.a_2.b(version, "Version");
        this.statusCode = f8.a_2.a(statusCode, "Status code");
        // The reason is stored unchecked; null is allowed and makes toString end in a space.
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public int a() {
        return this.statusCode;
    }

    @Override
    public String b() {
        return this.reasonPhrase;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the clone shares the same protocol version object.
        return super.clone();
    }

    @Override
    public b8.f_2 getProtocolVersion() {
        return this.protocolVersion;
    }

    @Override
    public String toString() {
        // The line is formatted anew into a fresh buffer on every call; nothing is cached.
        return LineFormatter.SHARED.formatStatusLine(null, this).toString();
    }
}

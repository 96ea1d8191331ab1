package http.message;

import b8.g_2;

/**
 * Formats protocol versions and status lines into character buffers.
 */
public class LineFormatter {

    /**
     * A shared instance of this class.
     */
    public final static LineFormatter DEFAULT = new LineFormatter();

    /**
     * A shared instance of this class, used by {@link BasicStatusLine#toString()}.
     */
    public final static LineFormatter SHARED = new LineFormatter();

    /**
     * Formats a protocol version.
     *
     * @param buf     the buffer to use for formatting, or
     *                {@code null} to have a buffer created.
     *                The argument can be provided for re-use.
     * @param version the protocol version to format
     *
     * @return  a buffer holding the formatted protocol version.
     *          The returned object can be the argument with
     *          the protocol version appended, or a new buffer
     *          if the argument was {@code null}.
     */
    public f8.b_2 formatProtocolVersion(f8.b_2 buf,
                                        final b8.f_2 version) {
        // A caller's buffer keeps its existing content, and the version is appended after it.
        f8.b_2 result = buf;

        f8.a_2.b(version, "Protocol version");
        // can't use initBuffer, that resets the buffer to empty
        final int estimate = estimateVersionLength(version);
        if (result == null) {
            result = new f8.b_2(estimate);
        } else {
            result.e(estimate);
        }

        // The name, slash, first number, dot and second number are appended in that order. For
        // example, "HTTP", 1 and 1 give "HTTP/1.1".
        result.b(version.e());
        result.a('/');
        result.b(Integer.toString(version.b()));
        result.a('.');
        result.b(Integer.toString(version.d()));

        return result;
    }

    protected void appendStatusLine(final f8.b_2 buffer,
                                    final g_2 status) {
        // Space for the version, " ", a three-digit code and " ". For "HTTP/1.1 200 OK" that is 8
        // + 5, plus 2 for the reason, giving 15.
        final int estimatedLen = estimateVersionLength(status.getProtocolVersion())
                + 1 /* space */ + 3 /* status code */ + 1 /* space */;
        final String reason = status.b();
        if (reason != null) {
            buffer.e(estimatedLen + reason.length());
        } else {
            buffer.e(estimatedLen);
        }

        // This appends rather than clearing, so whatever the buffer already holds stays in front
        // of the status line.
        formatProtocolVersion(buffer, status.getProtocolVersion());
        buffer.a(' ');
        buffer.b(Integer.toString(status.a()));
        buffer.a(' ');
        // A null reason leaves the trailing space, giving e.g. "HTTP/1.1 200 ".
        if (reason != null) {
            buffer.b(reason);
        }
    }

    public f8.b_2 formatStatusLine(final f8.b_2 buf,
                                   final g_2 statusLine) {
        f8.a_2.b(statusLine, "Status line");
        // Unlike formatProtocolVersion, earlier contents of a caller's buffer are discarded here.
        f8.b_2 result = initBuffer(buf);
        appendStatusLine(result, statusLine);
        return result;
    }

    /**
     * Initializes a buffer.
     * If a buffer is passed in, all data is cleared from it.
     * If no buffer is passed in, a new one is created.
     *
     * @param buffer    the buffer to be initialized, or {@code null}
     *
     * @return  the initialized buffer, never {@code null}
     */
    protected f8.b_2 initBuffer(f8.b_2 buffer) {
        if (buffer != null) {
            buffer.d();
        } else {
            buffer = new f8.b_2(64);
        }
        return buffer;
    }

    /**
     * Guesses the length of a formatted protocol version.
     * Needed to guess the length of a formatted status line.
     *
     * @param version   the protocol version to format
     *
     * @return  the estimated length of the formatted protocol version,
     *          in characters
     */
    protected int estimateVersionLength(b8.f_2 version) {
        // The estimate is exact only for single-digit numbers. "HTTP" gives 8, matching
        // "HTTP/1.1", but "HTTP/1.10" is 9 characters.
        return
                /* format name */  version.e().length() +
                /* slash, major version, dot, minor version */ 4;
    }
}

package http.message;

import b8.g_2;

import http.message.f_2;

/**
 * Parses status lines and header lines from character buffers.
 */
public interface LineParser {

    /**
     * Parses a status line.
     *
     * @param buffer    the buffer to parse
     * @param cursor    the cursor for the part of the buffer to parse
     *
     * @return  the parsed status line
     */
    g_2 parseStatusLine(final f8.b_2 buffer, final f_2 cursor);

    /**
     * Parses a header line.
     *
     * @param buffer    the line to parse
     *
     * @return  a parsed header
     */
    b8.b_2 parseHeader(f8.b_2 buffer);
}

package http.message;

import java.io.Serializable;

public class BasicHeader implements b8.b_2, Cloneable, Serializable {

    /**
     * The whole header line.
     */
    private final f8.b_2 buffer;

    /**
     * The name of this header.
     */
    private final String name;

    /**
     * The start of the value in {@link #buffer buffer}.
     */
    private final int valuePos;

    /**
     * Parses and initializes a header from a line in a character buffer.
     *
     * @param buffer    the line buffer to parse
     */
    public BasicHeader(f8.b_2 buffer) {
        super();
        f8.a_2.b(buffer, "Char array buffer");
        int colon = buffer.g(':');
        // A line without a colon is rejected, as is one with nothing before the colon, such as
        // ":x".
        if (colon == -1) {
            throw new b8.e_2
                    ("Invalid header: " + buffer.toString());
        }
        String s = buffer.k(0, colon);
        if (s.length() == 0) {
            throw new b8.e_2
                    ("Invalid header: " + buffer.toString());
        }
        // The buffer is kept by reference, so later changes to it show up in getValue and
        // toString.
        this.buffer = buffer;
        this.name = s;
        // The value starts just past the colon, so any space after the colon lies inside the value
        // range.
        this.valuePos = colon + 1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        // The value is cut from the buffer on each call rather than stored.
        return this.buffer.k(this.valuePos, this.buffer.i());
    }

    @Override
    public String toString() {
        return this.buffer.toString();
    }

}

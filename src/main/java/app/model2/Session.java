/*
 * Exposes an untyped item list, an identified session object and a readiness flag.
 */
package app.model2;

import java.util.List;

public interface Session {
    List getItems();

    Identified getSession();

    boolean isReady();
}

/*
 * Joins Callbacks and Observer into one interface with no members of its own.
 */
package app.model2;

import core.Observer;

public interface Listener extends Callbacks, Observer {
}

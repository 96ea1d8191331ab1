/*
 * Joins Source and Holder and adds a getter that returns an untyped Object.
 */
package app.model2;

import functions.Holder;

public interface Supplier extends Source, Holder {
    Object get();
}

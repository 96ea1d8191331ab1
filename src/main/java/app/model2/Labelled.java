/*
 * Declares a labelled type that joins two interfaces and redeclares hashCode.
 */
package app.model2;

public interface Labelled extends BaseFragment, Identified {
    String getLabel();

    @Override
    int hashCode();
}

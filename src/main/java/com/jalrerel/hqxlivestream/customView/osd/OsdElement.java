/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.jalrerel.hqxlivestream.customView.osd;

public abstract class OsdElement {
}

/*
 * Declares an empty class with no fields or methods.
 */
package isy.ogn.memol.mld;

public class TSCArrayClass {
}

/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.ads.core;

public abstract class AbstractPrimitive {

}

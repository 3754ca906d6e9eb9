/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.ads.core;

public abstract class AbstractHolder {}

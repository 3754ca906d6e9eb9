/*
 * Declares an empty abstract class that adds nothing to Base.
 */
package app.ads.core;

public abstract class AbstractStateBase extends Base {}

/*
 * Abstract subclass of Base that adds no members of its own.
 */
package app.ads.core;

public abstract class AbstractServiceConnection extends Base {
}

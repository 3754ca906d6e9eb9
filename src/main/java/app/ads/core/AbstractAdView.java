/*
 * Declares an abstract base type with no members or behavior.
 */
package app.ads.core;

public abstract class AbstractAdView
{
}

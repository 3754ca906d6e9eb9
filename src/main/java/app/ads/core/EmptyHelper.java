/*
 * Declares a final class with no members or behavior.
 */
package app.ads.core;

public final class EmptyHelper
{
}

/*
 * Factory whose create returns a new BundleSignalCollector on each call; getInstance delegates to
 * FactoryHolder.instance().
 */
package app.ads.core;

/*
 * Factory Provider
 */
public final class FactoryProvider implements Factory {
    public static FactoryProvider getInstance() {
        return FactoryHolder.instance();
    }

    @Override
    public final Object create() {
        return new BundleSignalCollector();
    }
}

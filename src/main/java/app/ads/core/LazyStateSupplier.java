/*
 * Factory whose get returns a new LazyState on every call; create delegates to LazyStateFactory.
 */
package app.ads.core;

public final class LazyStateSupplier implements Factory {
    public static LazyStateSupplier create() {
        return LazyStateFactory.create();
    }

    @Override
    public final Object get() {
        return new LazyState();
    }
}

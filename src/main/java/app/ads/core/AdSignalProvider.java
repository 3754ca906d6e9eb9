/*
 * Adapts a SignalSource to Factory: getSignal and get both return provider.get(), read fresh on
 * each call.
 */
package app.ads.core;

public final class AdSignalProvider implements Factory {
    public final SignalSource provider;

    public AdSignalProvider(SignalSource provider) {
        this.provider = provider;
    }

    public final Signal getSignal() {
        return provider.get();
    }

    @Override
    public final Object get() {
        return provider.get();
    }
}

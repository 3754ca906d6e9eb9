/*
 * Adapts a ProviderSource to Factory: getDelegate and get both return provider.getDelegate(),
 * asking the source again on each call.
 */
package app.ads.core;

public final class AdProvider implements Factory {
    public final ProviderSource provider;

    public AdProvider(ProviderSource provider) {
        this.provider = provider;
    }

    public final AdDelegate getDelegate() {
        return provider.getDelegate();
    }

    @Override
    public final Object get() {
        return provider.getDelegate();
    }
}

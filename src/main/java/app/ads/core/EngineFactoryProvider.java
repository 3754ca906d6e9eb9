/*
 * Factory that builds an engine on each get by calling the static EngineModule.create with a
 * context and three values drawn from injected providers.
 */
package app.ads.core;

import android.content.Context;

public final class EngineFactoryProvider implements Factory {
    public final EngineModule factory;
    public final InstanceProvider contextProvider;
    public final InstanceProvider sourceProvider;
    public final InstanceProvider configProvider;
    public final InstanceProvider settingsProvider;

    public EngineFactoryProvider(EngineModule factory,
                           InstanceProvider contextProvider,
                           InstanceProvider sourceProvider,
                           InstanceProvider configProvider,
                           InstanceProvider settingsProvider) {
        this.factory = factory;
        this.contextProvider = contextProvider;
        this.sourceProvider = sourceProvider;
        this.configProvider = configProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object get() {
        // The context comes from contextProvider.get(); the other three providers are cast to
        // Adapter, Publisher and Provider and asked through provide(), so a provider of another
        // type throws ClassCastException.
        return EngineModule.create((Context)this.contextProvider.get(), ((Adapter)this.sourceProvider).provide(),
                ((Publisher)this.configProvider).provide(), ((Provider)this.settingsProvider).provide());
    }
}

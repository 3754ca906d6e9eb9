/*
 * Holds the current ConfigProvider for the process in an AtomicReference. get returns that
 * provider, or the shared EMPTY provider built with null while the reference is null.
 */
package app.ads.core;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfigHolder
{

    public static final DefaultConfigProvider EMPTY = new DefaultConfigProvider(null);

    public static ConfigHolder getInstance()
    {
        return INSTANCE;
    }

    public final AtomicReference<ConfigProvider> reference;

    // Falls back to the empty provider while none has been set.
    public final ConfigProvider get()
    {
        ConfigProvider config = reference.get();
        return config == null ? EMPTY : config;
    }

    public ConfigHolder()
    {
        reference = new AtomicReference<>();
    }

    public static final ConfigHolder INSTANCE = new ConfigHolder();
}

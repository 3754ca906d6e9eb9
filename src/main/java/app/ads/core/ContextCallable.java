/*
 * Callable that, each time it runs, asks the locator for its resolver and returns the result of
 * resolving the stored context.
 */
package app.ads.core;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContextCallable implements Callable {
    public final ServiceLocator source;
    public final Context context;

    public ContextCallable(ServiceLocator source, Context context) {
        this.source = source;
        this.context = context;
    }

    @Override
    public final Object call() {
        return this.source.getResolver().resolve(this.context);
    }
}

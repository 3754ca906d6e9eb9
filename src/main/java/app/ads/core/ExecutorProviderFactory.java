/*
 * Creates a new ViewabilityMonitor on each get. It is built from a context and a weak ad reference
 * taken from two providers, a ViewabilityConfig from a third provider, a fresh ViewabilityTracker
 * and the shared default AdExecutor.
 */
package app.ads.core;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class ExecutorProviderFactory implements InstanceFactory
{
    public final InstanceProvider contextProvider;
    public final InstanceProvider referenceProvider;
    public final InstanceProvider settingsProvider;
    public final InstanceProvider trackerProvider;
    public final InstanceProvider executorProvider;

    public ExecutorProviderFactory(InstanceProvider contextProvider,
                          InstanceProvider referenceProvider,
                          InstanceProvider settingsProvider,
                          InstanceProvider trackerProvider,
                          InstanceProvider executorProvider)
    {
        this.contextProvider = contextProvider;
        this.referenceProvider = referenceProvider;
        this.settingsProvider = settingsProvider;
        this.trackerProvider = trackerProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        // The first two providers must be ContextProvider and AdViewReferenceProvider, or these
        // casts throw ClassCastException.
        Context context = ((ContextProvider)contextProvider).getContext();
        WeakReference weakadstate = ((AdViewReferenceProvider)referenceProvider).getReference();
        ViewabilityConfig settings = (ViewabilityConfig)settingsProvider.get();
        // Each call makes its own tracker, so separate monitors never share tracking state.
        ViewabilityTracker tracker = new ViewabilityTracker();
        AdExecutor executor = AdExecutors.DEFAULT;
        // The default executor is checked for null before being passed to the monitor.
        NullChecks.requireNonNull(executor);

        return new ViewabilityMonitor(context, weakadstate, settings, tracker, executor);
    }
}

/*
 * Factory that builds a new SignalAdapter on each get call by fetching a dependency from
 * dependencySupplier and pairing it with SignalDefaults.EXECUTOR.
 */
package app.ads.core;

public final class SignalSupplier implements Factory
 {
    public final DependencyProvider dependencySupplier;
    public final SignalFactory signalFactory;

    public SignalSupplier(SignalFactory signalFactory,
    DependencyProvider dependencySupplier)  {
        this.signalFactory = signalFactory;
        this.dependencySupplier = dependencySupplier;
    }

    @Override 
    public final Object get() {
        // The cast throws ClassCastException if the supplier returns anything but a
        // SignalDependency.
        SignalDependency dependency = (SignalDependency) this.dependencySupplier.get();
        return new SignalAdapter(dependency, SignalDefaults.EXECUTOR);
    }
}

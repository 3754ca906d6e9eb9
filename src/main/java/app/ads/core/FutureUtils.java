package app.ads.core;

public abstract class FutureUtils {

    /**
     * Shared sentinel instances; callers can test identity against these constants rather than
     * building new ones.
     */
    public static final Sentinel NONE = new Sentinel("NONE");
    public static final Sentinel PENDING = new Sentinel("PENDING");

    /**
     * Returns an immediate future for the given object.
     *
     * @param value the object to include in the {@link ListenableFuture}
     * @return an {@link ImmediateFuture} for the given object
     */
    public static final ListenableFuture immediateFuture(Object value) {
        // A null value is stored as a placeholder.
        return new ImmediateFuture((value == null) ? NullPlaceholder.INSTANCE : value);
    }

}

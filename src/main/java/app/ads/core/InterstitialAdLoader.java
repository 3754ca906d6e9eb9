/*
 * Starts interstitial ad loads through the ad SDK and remembers the running load, so a second
 * request is refused while one is in progress. loadAd checks the unit id and fills requestBuilder
 * with the unit id, format config and request. It then builds a session whose listeners depend on
 * a feature flag, starts the load and attaches an AdCallback on the executor. The static accessors
 * and clearPendingFuture give code holding a loader reference access to its fields and a way to
 * reset the pending load.
 */
package app.ads.core;

import android.content.Context;

import java.util.concurrent.Executor;

/* Interstitial Ad Loader */
public final class InterstitialAdLoader implements AdLoader {

    public final Context context;

    public final Executor executor;

    public final AdSdk adSdk;

    public final CallbackHub callbackHub;

    public final AdListener adListener;

    public final EventDispatcher secondaryListener;

    public final AdRequestBuilder requestBuilder;

    /**
     * Future of the most recent load; isLoading reads it, and clearPendingFuture sets it back to
     * null.
     */
    public PendingTask pendingFuture;

    /**
     * Read when loadAd builds its ListenerAdapter, so setListener must be called before loadAd for
     * a load to use it.
     */
    public AdLoadCallback listener;

    public InterstitialAdLoader(Context context, Executor executor, AdSdk adSdk, AdListener adListener, EventDispatcher secondaryListener, AdRequestBuilder requestBuilder) {
        this.context = context;
        this.executor = executor;
        this.adSdk = adSdk;
        this.adListener = adListener;
        this.requestBuilder = requestBuilder;
        this.secondaryListener = secondaryListener;

        this.callbackHub = adSdk.getCallbackHub();
    }

    public static AdListener getAdListener(InterstitialAdLoader loader) {
        return loader.adListener;
    }

    public static EventDispatcher getSecondaryListener(InterstitialAdLoader loader) {
        return loader.secondaryListener;
    }

    public static CallbackHub getCallbackHub(InterstitialAdLoader loader) {
        return loader.callbackHub;
    }

    public static Executor getExecutor(InterstitialAdLoader loader) {
        return loader.executor;
    }

    /**
     * The task argument is not consulted; any call clears whatever load is pending.
     */
    public static void clearPendingFuture(InterstitialAdLoader loader, PendingTask task) {
        loader.pendingFuture = null;
    }

    public final void setListener(AdLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean isLoading() {
        // True only while a load has been started and its future has not finished; a done or
        // cleared future lets the next loadAd proceed.
        return pendingFuture != null && !pendingFuture.isDone();
    }

    /**
     * Returns true only when a new load was started. A null unit id reports failure to adListener
     * through the executor and returns false; a load already in progress also returns false, with
     * no listener call.
     */
    @Override
    public final boolean loadAd(AdRequest adRequest, String adUnitId, AdResponseCallbacks responseCallbacks, AdResultCallback cb) {

        if (adUnitId == null) {
            Logger.log("Ad unit ID should not be null for interstitial ad.");

            executor.execute(() -> adListener.onAdFailed(AdError.create(6, null, null)));

            return false;
        }

        if (!isLoading()) {
            // The request switches the SDK's request state to active only when the feature flag
            // and the request's updateState field are both set.
            if ((Boolean) SettingsProvider.getInstance().getValue(FeatureFlags.UPDATE_STATE_FROM_REQUEST) && adRequest.updateState)
                adSdk.getRequestState().setActive(true);

            // responseCallbacks must be an AdLoaderData, or this cast throws ClassCastException.
            AdFormatConfig formatConfig = ((AdLoaderData) responseCallbacks).formatConfig;

            // requestBuilder is shared across calls, so all three setters run again before every
            // build to replace the previous request's values.
            requestBuilder.setAdUnitId(adUnitId);
            requestBuilder.setFormatConfig(formatConfig);
            requestBuilder.setAdRequest(adRequest);

            AdRequestData adRequestData = requestBuilder.build();

            AdRequestConfig adRequestConfig = RequestConfigMapper.fromRequestData(adRequestData);

            // The format code 4 here is the same one given to responseMeta below.
            final AdSource adSource = AdLoaderFactory.createSource(context, adRequestConfig, 4, adRequest);

            AdSessionBuilder adSessionBuilder;

            // With this flag set, only load and failure events reach adListener; otherwise
            // adListener is registered for nine event kinds and secondaryListener, when present,
            // for events, clicks and impressions.
            if ((Boolean) SettingsProvider.getInstance().getValue(FeatureFlags.SIMPLE_LISTENER_SETUP)) {
                AdBuilder adBuilder = adSdk.newAdBuilder();
                RequestMetadataBuilder filterVersionBuilder = new RequestMetadataBuilder();
                filterVersionBuilder.setContext(context);
                filterVersionBuilder.setRequestData(adRequestData);
                adBuilder.setMetadata(filterVersionBuilder.build());

                RequestConfigBuilder requestConfigBuilder = new RequestConfigBuilder();

                requestConfigBuilder.addLoadListener(adListener, executor);

                requestConfigBuilder.addFailureListener(adListener, executor);

                adBuilder.setRequestConfig(requestConfigBuilder.build());

                // The adapter wraps the listener value at this moment, so a later setListener call
                // does not change this session.
                adBuilder.setListenerAdapter(new ListenerAdapter(listener));

                adSessionBuilder = adBuilder.build();
            } else {
                RequestConfigBuilder requestConfigBuilder = new RequestConfigBuilder();

                if (secondaryListener != null) {
                    requestConfigBuilder.addEventListener(secondaryListener, executor);
                    requestConfigBuilder.addClickListener(secondaryListener, executor);
                    requestConfigBuilder.addImpressionListener(secondaryListener, executor);
                }

                AdBuilder adBuilder = adSdk.newAdBuilder();
                RequestMetadataBuilder filterVersionBuilder = new RequestMetadataBuilder();
                filterVersionBuilder.setContext(context);
                filterVersionBuilder.setRequestData(adRequestData);
                adBuilder.setMetadata(filterVersionBuilder.build());

                requestConfigBuilder.addLoadListener(adListener, executor);
                requestConfigBuilder.addEventListener(adListener, executor);
                requestConfigBuilder.addClickListener(adListener, executor);
                requestConfigBuilder.addImpressionListener(adListener, executor);
                requestConfigBuilder.addAppEventListener(adListener, executor);
                requestConfigBuilder.addVisibilityListener(adListener, executor);
                requestConfigBuilder.addFailureListener(adListener, executor);
                requestConfigBuilder.addRewardListener(adListener, executor);
                requestConfigBuilder.addDismissListener(adListener, executor);

                adBuilder.setRequestConfig(requestConfigBuilder.build());
                adBuilder.setListenerAdapter(new ListenerAdapter(listener));

                adSessionBuilder = adBuilder.build();
            }

            ResponseMeta responseMeta = null;

            // responseMeta stays null unless response tracking is on, and AdCallback receives that
            // null as is.
            if ((Boolean) AdFlags.RESPONSE_TRACKING.get()) {
                responseMeta = adSessionBuilder.getResponseMeta();
                responseMeta.setFormat(4);
                responseMeta.setRequestTag(adRequest.requestTag);
            }

            AdRequestHandle adRequestHandle = adSessionBuilder.getRequestHandle();

            PendingTask loadAdFuture = adRequestHandle.load(adRequestHandle.prepareRequest());

            // The future is stored before the callback is attached, so isLoading already reports a
            // running load when this method returns.
            pendingFuture = loadAdFuture;

            FutureUtil.addCallback(loadAdFuture, new AdCallback(this, cb, responseMeta, adSource, adSessionBuilder), executor);

            return true;
        }

        return false;
    }
}

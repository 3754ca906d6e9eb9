/*
 * Fans ad lifecycle events out to as many as seven listener slots, each held in its own
 * AtomicReference that a matching setter replaces. Each handler passes a task or lambda to
 * Listeners.dispatch for one or more slots, in a fixed order. The state manager is told about a
 * close before any listener.
 */
package app.ads.core;

import java.util.concurrent.atomic.AtomicReference;

public final class EventDispatcher implements ClickListener, AdEventListener, LoadEventListener, ImpressionListener, OpenListener, VideoListener, DelegatingListener, PaidEventSource {
    public final AdStateManager manager;

    /**
     * Separate slots per listener kind let setters and event handlers read and replace each one
     * without locking.
     */
    public final AtomicReference listenerRef = new AtomicReference();
    public final AtomicReference loadListenerRef = new AtomicReference();
    public final AtomicReference contentCallbackRef = new AtomicReference();
    public final AtomicReference adListenerRef = new AtomicReference();
    public final AtomicReference rewardListenerRef = new AtomicReference();
    public final AtomicReference rewardedCallbackRef = new AtomicReference();
    public final AtomicReference paidEventListenerRef = new AtomicReference();

    public EventDispatcher(AdStateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onRewarded(RewardItem rewardItem, String str, String str2) {
        // One reward goes to four slots in this order; the two strings reach only the reward
        // listener and the rewarded callback.
        Listeners.dispatch(contentCallbackRef, new ContentCallbackRewardTask(rewardItem));
        Listeners.dispatch(rewardListenerRef, new RewardListenerTask(rewardItem, str, str2));
        Listeners.dispatch(adListenerRef, new AdListenerRewardTask(rewardItem));
        Listeners.dispatch(rewardedCallbackRef, new RewardedCallbackTask(rewardItem, str, str2));
    }

    public final void setLoadListenerRef(LoadListener loadListener) {
        this.loadListenerRef.set(loadListener);
    }

    public final void setAdListenerRef(AdListener adListener) {
        this.adListenerRef.set(adListener);
    }

    @Override
    public final void onAdFailedToLoad(AdError error) {
        // The load listener gets two tasks, one with the full error and one with only its code;
        // the ad listener gets only the code.
        int code = error.code;
        Listeners.dispatch(loadListenerRef, new LoadFailureTask(error));
        Listeners.dispatch(loadListenerRef, new LoadFailureCodeTask(code));
        Listeners.dispatch(adListenerRef, new AdListenerFailureTask(code));
    }

    public final void setRewardedCallbackRef(RewardedCallback rewardedCallback) {
        this.rewardedCallbackRef.set(rewardedCallback);
    }

    public final void setRewardListenerRef(RewardListener rewardListener) {
        this.rewardListenerRef.set(rewardListener);
    }

    @Override
    public final void onAdClosed() {
        // The state manager hears of the close first, then the content callback is told of the
        // dismissal and the ad listener of the close.
        this.manager.onAdClosed();
        Listeners.dispatch(contentCallbackRef, listener -> ((ContentCallback) listener).onDismissed());
        Listeners.dispatch(adListenerRef, listener -> ((AdListener) listener).onAdClosed());
    }

    @Override
    public final void onAdImpression() {
        Listeners.dispatch(adListenerRef, listener -> ((AdListener) listener).onAdImpression());
    }

    @Override
    public final void onAdLeftApplication() {
        Listeners.dispatch(adListenerRef, listener -> ((AdListener) listener).onAdLeftApplication());
    }

    @Override
    public final void onAdOpened() {
        // Order seen by listeners: content callback opened, then ad listener opened, then content
        // callback shown.
        Listeners.dispatch(contentCallbackRef, listener -> ((ContentCallback) listener).onOpened());
        Listeners.dispatch(adListenerRef, listener -> ((AdListener) listener).onAdOpened());
        Listeners.dispatch(contentCallbackRef, listener -> ((ContentCallback) listener).onShown());
    }

    @Override
    public final void onVideoCompleted() {
        Listeners.dispatch(adListenerRef, listener -> ((AdListener) listener).onVideoCompleted());
    }

    @Override
    public final void setDelegate(DelegatingListener delegate) {
        throw null;
    }

    public final void setListenerRef(ClickListener listener) {
        this.listenerRef.set(listener);
    }

    @Override
    public final void onAdClicked() {
        // Clicks reach only the click listener slot, not the ad listener.
        Listeners.dispatch(listenerRef, listener -> ((ClickListener) listener).onAdClicked());
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        // Paid events reach only the paid-event listener slot.
        Listeners.dispatch(paidEventListenerRef, new PaidEventTask(adValue));
    }

    @Override
    public final void onAdFailedToShow(AdError error) {
        // Both show-failure tasks go to the content callback, first the error task, then the
        // details task.
        Listeners.dispatch(contentCallbackRef, new ShowFailureTask(error));
        Listeners.dispatch(contentCallbackRef, new ShowFailureDetailsTask(error));
    }

    @Override
    public final void onAdLoaded() {
        // Load listener first, then ad listener.
        Listeners.dispatch(loadListenerRef, listener -> ((LoadListener) listener).onLoaded());
        Listeners.dispatch(adListenerRef, listener -> ((AdListener) listener).onAdLoaded());
    }

    @Override
    public final void onVideoStarted() {
    }

    public final void setPaidEventListenerRef(PaidEventListener paidEventListener) {
        this.paidEventListenerRef.set(paidEventListener);
    }

    @Override
    public final void onAdImpressionRecorded() {
        // A recorded impression goes to the content callback, while onAdImpression goes to the ad
        // listener.
        Listeners.dispatch(contentCallbackRef, listener -> ((ContentCallback) listener).onImpression());
    }

    public final void setContentCallbackRef(ContentCallback contentCallback) {
        this.contentCallbackRef.set(contentCallback);
    }
}

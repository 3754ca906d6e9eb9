/*
 * When run, looks up the secondary listener of the owner's loader and tells it that something
 * changed.
 */
package app.ads.core;

public final class UpdateRunnable implements Runnable {
    public final AdCallback owner;

    public UpdateRunnable(AdCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        InterstitialAdLoader.getSecondaryListener(owner.loader).notifyChanged();
    }
}

/*
 * Records each task's latest state in a Bundle keyed by task name: 1 when started, 2 when
 * succeeded and 3 when failed. Later events overwrite earlier ones, and open, close and queued
 * events are ignored. The writers and snapshot share the instance lock, and snapshot hands out a
 * new Bundle.
 */
package app.ads.core;

import android.os.Bundle;

public final class BundleSignalCollector implements TaskEventListener
{
    public final Bundle bundle = new Bundle();

    @Override
    public final synchronized void onTaskSucceeded(String s)
    {
        bundle.putInt(s, 2);
    }

    @Override
    public final synchronized void onTaskStarted(String s)
    {
        bundle.putInt(s, 1);
    }

    @Override
    public final void onOpen()
    {
    }

    @Override
    public final void onClose()
    {
    }

    @Override
    public final void onTaskQueued(String s)
    {
    }

    @Override
    public final synchronized void onTaskFailed(String s, String s2)
    {
        bundle.putInt(s, 3);
    }

    public final synchronized Bundle snapshot()
    {
        return new Bundle(bundle);
    }
}

/*
 * Connects an active view unit to two message handlers for the "/updateActiveView" and
 * "/untrackActiveViewUnit" paths, both built in the constructor around this tracker. attach adds
 * the pair to the shared MessageRouter and stores the unit, and detach removes the pair from that
 * router. register and unregister add and remove the same pair on another MessageHost. The static
 * helpers read the unit and executor of a given tracker and test a message map against
 * expectedHash.
 */
package app.ads.core;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.Executor;

public final class ActiveViewTracker
{
    public final String expectedHash;

    public final MessageRouter listenerHub;

    public final Executor executor;

    public ActiveViewUnit activeView;

    public final MessageHandler updateListener;

    public final MessageHandler untrackListener;

    public ActiveViewTracker(String expectedHash, MessageRouter listenerHub, Executor executor)
    {
        // Each handler is built once, and the same instance is added and removed, so removeHandler
        // can match what attach or register added.
        updateListener = new UpdateActiveViewHandler(this);
        untrackListener = new UntrackActiveViewHandler(this);

        this.expectedHash = expectedHash;
        this.listenerHub = listenerHub;
        this.executor = executor;
    }

    public static ActiveViewUnit getActiveView(ActiveViewTracker tracker)
    {
        return tracker.activeView;
    }

    public static Executor getExecutor(ActiveViewTracker tracker)
    {
        return tracker.executor;
    }

    // True when the message's "hashCode" entry names this tracker.
    public static boolean matchesHash(ActiveViewTracker tracker, Map map)
    {
        if (map != null)
        {
            String hash = (String) map.get("hashCode");
            // An absent or empty entry never matches. For example, {"hashCode": ""} returns false
            // even when expectedHash is empty.
            if (!TextUtils.isEmpty(hash) && hash.equals(tracker.expectedHash))
            {
                return true;
            }
        }
        return false;
    }

	/** Public methods of ActiveViewTracker */

    public final void attach(ActiveViewUnit activeView)
    {
        this.listenerHub.addHandler("/updateActiveView", updateListener);
        this.listenerHub.addHandler("/untrackActiveViewUnit", untrackListener);
        // detach does not clear this field, so getActiveView still returns the last attached unit
        // after detaching.
        this.activeView = activeView;
    }

    public final void register(MessageHost target)
    {
        target.addHandler("/updateActiveView", updateListener);
        target.addHandler("/untrackActiveViewUnit", untrackListener);
    }

    public final void detach()
    {
        listenerHub.removeHandler("/updateActiveView", updateListener);
        listenerHub.removeHandler("/untrackActiveViewUnit", untrackListener);
    }

    public final void unregister(MessageHost target)
    {
        target.removeHandler("/updateActiveView", updateListener);
        target.removeHandler("/untrackActiveViewUnit", untrackListener);
    }
}

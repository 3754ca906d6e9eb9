/*
 * Handler tied to the given Looper. It hands each received message to MessageDispatcher.dispatch
 * with its owner, so the work runs on that looper's thread.
 */
package app.ads.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class OwnedHandler extends Handler
{

    public final MessageDispatcher owner;

    public OwnedHandler(MessageDispatcher owner, Looper looper)
    {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message)
    {
        MessageDispatcher.dispatch(owner, message);
    }
}

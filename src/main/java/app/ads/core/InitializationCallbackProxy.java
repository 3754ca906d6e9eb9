/*
 * Binder client proxy for the initialization callback interface named by the descriptor string.
 * notifyInitialized sends the list as a typed parcel list.
 */
package app.ads.core;

import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class InitializationCallbackProxy extends RemoteProxy implements InitializationCallback
{
    public InitializationCallbackProxy(IBinder iBinder)
    {
        super(iBinder, "com.google.android.gms.ads.internal.initialization.IInitializationCallback");
    }

    @Override
    public final void notifyInitialized(List list)
    {
        Parcel parcel;

        parcel = obtainParcel();
        parcel.writeTypedList(list);
        // Transaction code 1 must match the code the remote side expects for this call.
        transact(1, parcel);
    }
}

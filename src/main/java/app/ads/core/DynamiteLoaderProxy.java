/*
 * Client-side binder proxy that passes the loader interface descriptor to its base and sends
 * module-load requests through it. Both methods write the same four arguments (wrapper, string,
 * int, wrapper) and read back one binder as an ObjectWrapper. They differ only in the transaction
 * code, 2 or 3.
 */
package app.ads.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder proxy for the dynamite loader interface.
 **/
public final class DynamiteLoaderProxy extends BaseBinderProxy {

    public DynamiteLoaderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    public final ObjectWrapper loadModule(ObjectWrapper iClassLoader, String str, int i, ObjectWrapper iClassLoader2) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, iClassLoader);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeInterface(data, iClassLoader2);
        // The argument order must match what the remote side reads for this transaction code.
        Parcel reply = transact(2, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The reply is recycled only after the binder has been read from it.
        reply.recycle();
        return result;
    }

    public final ObjectWrapper loadModuleVersion(ObjectWrapper iClassLoader, String str, int i, ObjectWrapper iClassLoader2) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, iClassLoader);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeInterface(data, iClassLoader2);
        Parcel reply = transact(3, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}

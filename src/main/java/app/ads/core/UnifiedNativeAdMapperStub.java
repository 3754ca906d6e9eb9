/*
 * Receives binder transactions for a native ad mapper, routes each transaction code to one of the
 * getters or actions, and writes the result into the reply parcel. asInterface turns an IBinder
 * into the interface, returning the local object when it lives in the same process and a proxy
 * otherwise. Subclasses supply the ad data; the stub only reads and writes parcels, and the
 * constructor ties it to the descriptor both sides must agree on.
 */
package app.ads.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

public abstract class UnifiedNativeAdMapperStub extends BinderStub
        implements UnifiedNativeAdMapper {
    /**
     * A null binder yields null rather than a proxy.
     */
    public static UnifiedNativeAdMapper asInterface(IBinder paramIBinder) {
        if (paramIBinder == null)
            return null;
        // queryLocalInterface returns a local implementation only when the binder was created in
        // this process with the same descriptor; across processes it returns null.
        IInterface localIInterface1 =
                paramIBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IUnifiedNativeAdMapper");
        IInterface localIInterface2 = localIInterface1;
        if (localIInterface1 instanceof UnifiedNativeAdMapper)
            return (UnifiedNativeAdMapper) localIInterface2;
        // Cross-process or unmatched binders are wrapped so calls go through transactions.
        return new UnifiedNativeAdMapperProxy(paramIBinder);
    }

    /**
     * Returns true for each code from 2 through 25 after writing the reply; any other code falls
     * through to false so the caller can treat it as unknown.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flag) {
        String str;
        IInterface iface;
        boolean bool;
        float f;
        double d;
        List list;
        Bundle bundle;
        ClassLoader classLoader;
        Callback paramCallback1, paramCallback2, paramCallback3;

        switch (code) {

            case 2:
                str = getHeadline();
                // writeNoException precedes the value in every case, since the reading side checks
                // the exception header before reading the result.
                reply.writeNoException();
                reply.writeString(str);
                return true;

            case 3:
                list = getImages();
                reply.writeNoException();
                reply.writeList(list);
                return true;

            case 4:
                str = getBody();
                reply.writeNoException();
                reply.writeString(str);
                return true;

            case 5:
                iface = getIcon();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, iface);
                return true;

            case 6:
                str = getCallToAction();
                reply.writeNoException();
                reply.writeString(str);
                return true;

            case 7:
                str = getAdvertiser();
                reply.writeNoException();
                reply.writeString(str);
                return true;

            case 8:
                // The rating is written as a double, while codes 23 to 25 write floats; the reader
                // must read the matching type.
                d = getStarRating();
                reply.writeNoException();
                reply.writeDouble(d);
                return true;

            case 9:
                str = getStore();
                reply.writeNoException();
                reply.writeString(str);
                return true;

            case 10:
                str = getPrice();
                reply.writeNoException();
                reply.writeString(str);
                return true;

            case 11:
                iface = getMediaView();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, iface);
                return true;

            // Code 12 calls no method and always replies with a null interface.
            case 12:
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, null);
                return true;

            case 13:
                iface = getVideoController();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, iface);
                return true;

            case 14:
                iface = getMediaContent();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, iface);
                return true;

            case 15:
                iface = getAdChoicesContent();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, iface);
                return true;

            case 16:
                bundle = getExtras();
                reply.writeNoException();
                ParcelUtils.writeBundle(reply, bundle);
                return true;

            case 17:
                bool = hasOverrideClickHandling();
                reply.writeNoException();
                classLoader = ParcelUtils.CLASS_LOADER;
                // The boolean is encoded as an int, 1 for true and 0 for false.
                reply.writeInt(bool ? 1 : 0);
                return true;

            case 18:
                bool = hasOverrideImpressionRecording();
                reply.writeNoException();
                classLoader = ParcelUtils.CLASS_LOADER;
                reply.writeInt(bool ? 1 : 0);
                return true;

            case 19:
                // Code 19 has no arguments and no return value, so the reply holds only the
                // no-exception header.
                recordImpression();
                reply.writeNoException();
                return true;

            case 20:
                // Arguments are read from data in the order the caller wrote them, and
                // enforceNoData runs before trackView is called.
                paramCallback1 = Callback.BINDER_HELPER.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoData(data);
                trackView(paramCallback1);
                reply.writeNoException();
                return true;

            case 21:
                // The three callbacks are read in the fixed order passed to trackViews; swapping
                // the reads would hand each binder to the wrong parameter.
                paramCallback1 = Callback.BINDER_HELPER.asInterface(data.readStrongBinder());
                paramCallback2 = Callback.BINDER_HELPER.asInterface(data.readStrongBinder());
                paramCallback3 = Callback.BINDER_HELPER.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoData(data);
                trackViews(paramCallback1, paramCallback2, paramCallback3);
                reply.writeNoException();
                return true;

            case 22:
                paramCallback1 = Callback.BINDER_HELPER.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoData(data);
                untrackView(paramCallback1);
                reply.writeNoException();
                return true;

            case 23:
                f = getAspectRatio();
                reply.writeNoException();
                reply.writeFloat(f);
                return true;

            case 24:
                f = getCurrentTime();
                reply.writeNoException();
                reply.writeFloat(f);
                return true;

            case 25:
                f = getDuration();
                reply.writeNoException();
                reply.writeFloat(f);
                return true;
        }
        // Unknown codes return false without writing to reply.
        return false;
    }

    /**
     * This is the same descriptor string that asInterface queries, so the two must stay identical.
     */
    public UnifiedNativeAdMapperStub() {
        super("com.google.android.gms.ads.internal.mediation.client.IUnifiedNativeAdMapper");
    }
}

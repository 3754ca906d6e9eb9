/*
 * Binder interface whose setters receive a callback, ad listener, app id and settings.
 */
package app.ads.core;

import android.os.IInterface;

public interface AdMapperService extends IInterface {

    void setCallback(Callback callback);

    void setAdListener(AdListener listener);

    void setAppId(String appId);

    void setSettings(Settings settings);

}

/*
 * Callback contract that delivers either a result Bundle or an integer error code.
 */
package app.ads.core;

import android.os.Bundle;

public interface ResultCallback
{

    void onBundle(Bundle bundle);

    void onError(int i);
}

/*
 * Factory that returns the View from its ViewModule, checked for null on each call. get and
 * getView return the same view.
 */
package app.ads.core;

import android.view.View;

public final class ViewProvider implements InstanceFactory
{
    public final ViewModule viewSource;

    public ViewProvider(ViewModule viewSource)
    {
        this.viewSource = viewSource;
    }

    @Override
    public final Object get() {
        return getView();
    }

    public final View getView()
    {
        View view = viewSource.provideView();
        NullChecks.requireNonNull(view);
        return view;
    }
}

/*
 * Success callback that treats the result as a session interface, fetches its session and stores
 * it on the engine given at construction.
 */
package app.ads.core;

public final class SessionListener implements SuccessCallback {
    public final JsEngine engineRef;

    public SessionListener(EngineFactory factory, JsEngine engine) {
        this.engineRef = engine;
    }

    @Override
    public final void onSuccess(Object obj) {
        // A result of any other type throws ClassCastException here.
        JsSessionInterface jsSessionInterface = (JsSessionInterface)obj;
        Logger.debug("Getting a new session for JS Engine.");
        JsSession session = jsSessionInterface.getSession();
        this.engineRef.setSession(session);
    }
}

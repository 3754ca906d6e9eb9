/*
 * On a result, logs and ends the session passed in, which must be a JsSession.
 */
package app.ads.core;

public final class SessionEndHandler implements ResultListener
{

    public SessionEndHandler(JsEngine session)
    {
    }

    @Override
    public final void onResult(Object result)
    {
        JsBridge bridge = (JsBridge) result;
        DebugLog.log("Ending javascript session.");
        ((JsSession) bridge).end();
    }
}

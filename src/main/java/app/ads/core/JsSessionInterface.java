/*
 * Extends JsBridge with session state, a listener, ending the session, and sending message, notice
 * and command strings.
 */
package app.ads.core;

public interface JsSessionInterface extends JsBridge
{
    boolean isActive();
    JsSession getSession();
    void setListener(JsSessionListener listener);

    void endSession();
    void sendMessage(String str);

    void sendNotice(String str);
    void sendCommand(String str);
}

/*
 * Contract for creating sessions from an ad request, checking their presence, and reading or
 * updating their status and config.
 */
package app.ads.core;

public interface SessionStore {
    boolean hasSession(Session session);

    Session createSession(AdRequest internalRequest, String someExtraString, SessionOptions sessionOptions);

    SessionConfig getConfig();

    SessionStatus getStatus(Session session);

    boolean updateSession(Session session, SessionStatus sessionStatus);
}

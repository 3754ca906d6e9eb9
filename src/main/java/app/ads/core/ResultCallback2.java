/*
 * Forwards each result to the service's handleResult along with the event name and string fixed at
 * construction; the constructor takes the event name before the string.
 */
package app.ads.core;

public final class ResultCallback2 implements Result.Callback {
  public final ResultService service;
  public final String str;
  public final String eventName;

  public ResultCallback2(ResultService service, String eventName, String str) {
    this.service = service;
    this.eventName = eventName;
    this.str = str;
  }

  @Override
  public final void onResult(Result result) {
    service.handleResult(eventName, result, str);
  }
}

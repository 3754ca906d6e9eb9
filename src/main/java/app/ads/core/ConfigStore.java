/*
 * Contract for registering a listener and checking or listing entries per ad unit or key type.
 */
package app.ads.core;

import java.util.List;

public interface ConfigStore {

    void register(ConfigListener configListener);

    boolean isEnabled(String adUnitId);

    boolean isAllowed(String adUnitId);

    List getItems(String keyType);
}

/*
 * Holds one SharedInstance created at class load; getShared always returns it.
 */
package app.ads.core;

public abstract class SharedInstanceHolder {

    public static final SharedInstance INSTANCE = new SharedInstance();

    public static SharedInstance getShared() {
        return INSTANCE;
    }
}

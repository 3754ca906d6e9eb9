package app.ads.core;

/** Holds an instance of {@link SharedInstance}. */
public abstract class SharedInstanceHolder2 {
  /**
   * Created once when the class loads. Every getInstance call returns this same object.
   */
  public static final SharedInstance INSTANCE = new SharedInstance();

  public static SharedInstance getInstance() {
    return INSTANCE;
  }
}

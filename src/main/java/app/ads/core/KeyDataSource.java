package app.ads.core;

/**
 * Both AesCmacKeySerializer and RegistryHolder.getKeyManager return this type.
 */
public interface KeyDataSource {
  /** Returns the {@link KeyMaterial} of this source. */
  KeyMaterial getKeyData();
}

/*
 * Singleton whose createRegistry builds a new RegistryHolder on every call, holding one KeyManager
 * made from KeyType, KeyProto and KeyFormat.INSTANCE.
 */
package app.ads.core;

import java.security.GeneralSecurityException;

/* Key Manager Registration */
public final class KeyManagerRegistration implements RegistrationInterface {
    public static final KeyManagerRegistration INSTANCE = new KeyManagerRegistration();

    @Override
    public final Object createRegistry() throws GeneralSecurityException {
        RegistryHolder registry = new RegistryHolder();
        registry.addKeyManager(new KeyManager(KeyType.class, KeyProto.class, KeyFormat.INSTANCE));
        return registry;
    }
}

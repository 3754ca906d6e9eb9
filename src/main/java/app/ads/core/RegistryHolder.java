/*
 * Publishes the current KeyRegistry through an AtomicReference, so lookups read it without taking
 * a lock. Each register method is synchronized, seeds a builder from the current registry, adds
 * one item and swaps in a new registry. Registrations made one after another therefore build on
 * each other rather than overwrite.
 */
package app.ads.core;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the current {@link KeyRegistry}. Every registration builds a new registry from the
 * current one and swaps it in.
 */

public final class RegistryHolder {

  /**
   * The shared instance is whatever RegistrationRunner.run returns for
   * KeyManagerRegistration.INSTANCE, cast to this type.
   */
  public static final RegistryHolder INSTANCE = (RegistryHolder) RegistrationRunner.run(KeyManagerRegistration.INSTANCE);

  public static RegistryHolder getInstance() {
    return INSTANCE;
  }

  public final AtomicReference registry;

  public RegistryHolder() {
    RegistryBuilder builder = new RegistryBuilder();
    // Starts from an empty builder; the second constructor argument is null here and in every swap
    // below.
    registry = new AtomicReference(new KeyRegistry(builder, null));
  }

  public final KeyHandle getPrimitive(KeyProto keyProto, AccessConfig config) throws GeneralSecurityException {
    // Keys the registry does not support are wrapped as they are.
    if (!((KeyRegistry) registry.get()).supports(keyProto)) {
      return new KeyType(keyProto, config);
    }
    // Supported keys are built by the registry itself.
    return ((KeyRegistry) registry.get()).create(keyProto, config);
  }

  public final KeyDataSource getKeyManager(KeySpec key, Class primitiveClass)
      throws GeneralSecurityException {
    return ((KeyRegistry) registry.get()).lookup(key, primitiveClass);
  }

  public final synchronized void registerKeyManager(KeyManager manager) throws GeneralSecurityException {
    // Holding the lock across read, build and set stops two registrations from both starting from
    // the same old registry and one of them being lost.
    RegistryBuilder builder = new RegistryBuilder((KeyRegistry) registry.get());
    builder.registerKeyManager(manager);
    registry.set(new KeyRegistry(builder, null));
  }

  public final synchronized void registerCatalogue(KeyCatalogue catalogue)
      throws GeneralSecurityException {
    RegistryBuilder builder = new RegistryBuilder((KeyRegistry) registry.get());
    builder.registerCatalogue(catalogue);
    registry.set(new KeyRegistry(builder, null));
  }

  public final synchronized void registerMonitor(RegistryMonitor monitor) throws GeneralSecurityException {
    RegistryBuilder builder = new RegistryBuilder((KeyRegistry) registry.get());
    builder.registerMonitor(monitor);
    registry.set(new KeyRegistry(builder, null));
  }

  public final synchronized void registerMutator(RegistryMutator mutator) throws GeneralSecurityException {
    RegistryBuilder builder = new RegistryBuilder((KeyRegistry) registry.get());
    builder.registerMutator(mutator);
    registry.set(new KeyRegistry(builder, null));
  }
}

/*
 * Holds an AesCmacKey as a Primitive; its constructor throws GeneralSecurityException unless
 * Fips.isAvailable(1) returns true, so construction fails before the key is stored.
 */
package app.ads.core;

import java.security.GeneralSecurityException;

public final class AesCmacPrimitive implements Primitive {
    public final AesCmacKey innerKey;

    public AesCmacPrimitive(AesCmacKey innerKey) throws GeneralSecurityException {
        // Fail if in FIPS mode.
        if (!Fips.isAvailable(1)) {
            throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
        }
        this.innerKey = innerKey;
    }

}

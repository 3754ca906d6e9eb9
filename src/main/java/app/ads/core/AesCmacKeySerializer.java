/*
 * Turns CMAC key settings into a key template. The tag size goes into a params message, which is
 * nested with the key size in a format message serialized as the template value. The variant picks
 * the output prefix type, and the template carries a fixed type URL and is wrapped by
 * ResponseHolder.create.
 */
package app.ads.core;

import java.security.GeneralSecurityException;

/**
 * Serializes {@link CmacKeySettings} into a {@link KeyTemplateProto}.
 */
public final class AesCmacKeySerializer implements KeySerializer {
  public static final AesCmacKeySerializer INSTANCE = new AesCmacKeySerializer();

  @Override
  public final KeyDataSource serialize(KeySpec wkey)
      throws GeneralSecurityException {
    // Throws ClassCastException for any KeySpec that is not CmacKeySettings.
    CmacKeySettings key = (CmacKeySettings) wkey;
    KeyMaterial keyData = AesCmacKeys.DEFAULT_MATERIAL;

      KeyTemplateBuilder builder = KeyTemplateProto.newBuilder();
      builder.setTypeUrl("type.googleapis.com/google.crypto.tink.AesCmacKey");
      CmacKeyFormatBuilder parametersBuilder = CmacKeyFormatProto.newBuilder();
      CmacParamsBuilder tagBuilder = CmacParamsProto.newBuilder();
      tagBuilder.setTagSize(key.getTagSizeBytes());
      parametersBuilder.setParams((CmacParamsProto) tagBuilder.build());
      parametersBuilder.setKeySize(key.getKeySizeBytes());

      // The nested format message is stored as raw bytes, so the reader must parse it back as the
      // same format type.
      builder.setValue(((CmacKeyFormatProto) parametersBuilder.build()).toByteString());

    CmacVariant variant = key.getVariant();
    PrefixType prefix;

    if (CmacVariant.TINK.equals(variant)) {
      prefix = PrefixType.TINK;
    } else if (CmacVariant.CRUNCHY.equals(variant)) {
      prefix = PrefixType.CRUNCHY;
    } else if (CmacVariant.RAW.equals(variant)) {
      prefix = PrefixType.RAW;
    } else if (CmacVariant.LEGACY.equals(variant)) {
      prefix = PrefixType.LEGACY;
    } else {
      // Any other variant, including null, fails here, and String.valueOf puts it into the
      // message.
      throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
    }
    builder.setOutputPrefixType(prefix);
    return ResponseHolder.create((KeyTemplateProto) builder.build());
  }
}

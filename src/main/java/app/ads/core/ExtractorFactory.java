/*
 * Shared singleton that answers every request with a one-element array holding a new
 * DefaultExtractor, whatever uri and map are given.
 */
package app.ads.core;

import android.net.Uri;

import java.util.Map;

public final class ExtractorFactory implements ExtractorSource {
    public static final ExtractorFactory INSTANCE = new ExtractorFactory();

    @Override
    public final Extractor[] createExtractors(Uri uri, Map map) {
      int i = ExtractorFlags.DEFAULT_FLAGS;
      return new Extractor[]{new DefaultExtractor()};
    }
}

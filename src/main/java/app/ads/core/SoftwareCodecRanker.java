/*
 * Maps a CodecInfo's name to an integer score for CodecRanker ordering, through one shared
 * stateless instance.
 */
package app.ads.core;

import java.util.regex.Pattern;

/**
 * Ranks system software decoders above other decoders. Below API level 26 the MTK raw audio
 * decoder ranks lowest.
 */
public final class SoftwareCodecRanker implements CodecRanker {
    public static final SoftwareCodecRanker INSTANCE = new SoftwareCodecRanker();

@Override
    public final int rank(Object codec) {
        CodecInfo codecInfo = (CodecInfo) codec;
        Pattern pattern = CodecUtil.PATTERN;
        String name = codecInfo.name;
        boolean startsWith = name.startsWith("OMX.google");
        // Names starting with OMX.google or c2.android score 1; others score 0, except that before
        // SDK 26 the MTK raw decoder scores -1, so a name like OMX.vendor.aac scores 0 on any
        // level.
        int ranking = 1;
        if (!startsWith && !name.startsWith("c2.android")) {
            if (MediaUtil.SDK_INT < 26) {
                if (!name.equals("OMX.MTK.AUDIO.DECODER.RAW")) {
                    return 0;
                }
                ranking = -1;
            } else {
                ranking = 0;
            }
        }
        return ranking;
    }

}

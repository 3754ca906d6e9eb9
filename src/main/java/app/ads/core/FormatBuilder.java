/*
 * Collects the fields of a media Format and hands itself to the Format constructor in build. A
 * builder starts either from defaults, where unknown numeric fields hold -1, or from an existing
 * Format whose every field it copies. The static getters read one field of a given builder each,
 * and each setter assigns one field and returns the same builder so calls can be chained.
 * PcmTrackWriter fills one this way before calling build.
 */
package app.ads.core;

import java.util.List;

/** Builder for {@link Format} instances. */
public final class FormatBuilder {
    /**
     * Kept as a String; setTrackId(int) stores the decimal text of a number, so 7 becomes "7".
     */
    public String trackId;
    public String language;
    public String codecs;
    /**
     * The no-arg constructor gives type, encoderDelay, startOffset and endOffset no sentinel, so
     * they stay at Java's default 0 rather than -1.
     */
    public int type;
    public int bitrate;
    public int encoderDelay;
    /**
     * A scale factor that defaults to 1.0 in the no-arg constructor, unlike the -1 sentinels of
     * the other numeric fields.
     */
    public float volume;
    public DrmSession drmSession;
    public DrmInitData drmInitData;
    public String containerMimeType;
    public String sampleMimeType;
    public String codecDescription;
    public int maxInputSize;
    /**
     * Untyped list of initialization data; the copy constructor makes this the same List object as
     * the source Format's, not a copy.
     */
    public List initData;
    public Metadata metadata;
    /**
     * Long.MAX_VALUE marks an unknown duration when the no-arg constructor is used.
     */
    public long durationUs;
    public int pcmEncoding;
    public int channelCount;
    public int height;
    public float frameRate;
    /**
     * As with initData, the copy constructor makes this reference the same array as the source
     * Format.
     */
    public byte[] extraData;
    public int timestampOffset;
    public int sampleRate;
    public int width;
    public int rotation;
    public int startOffset;
    public int endOffset;
    public int selectionFlags;
    public int roleFlags;
    public int defaultFlag;
    /**
     * Starts at 0, not -1, so a fresh builder reports no encoding flags.
     */
    public int encodingFlags;


    /** Creates a builder with default field values. */
    public FormatBuilder() {
        // Numeric fields with no known value are set to -1 (or -1.0F for frameRate), so an unset
        // field can be told apart from a real 0 width, rate or count.
        bitrate = -1;
        channelCount = -1;
        maxInputSize = -1;
        durationUs = Long.MAX_VALUE;
        pcmEncoding = -1;
        height = -1;
        width = -1;
        frameRate = -1.0F;
        volume = 1.0F;
        timestampOffset = -1;
        sampleRate = -1;
        rotation = -1;
        defaultFlag = -1;
        roleFlags = -1;
        encodingFlags = 0;
        selectionFlags = -1;
    }

    /**
     * Copies every field from format, so the builder starts as a field-for-field match and a
     * caller can override a few setters before build.
     */
    public FormatBuilder(Format format, FormatOptions options) {
        this.trackId = format.trackId;
        this.language = format.language;
        this.codecs = format.codecs;
        this.type = format.type;
        this.bitrate = format.bitrate;
        this.channelCount = format.channelCount;
        this.containerMimeType = format.containerMimeType;
        this.drmInitData = format.drmInitData;
        this.sampleMimeType = format.sampleMimeType;
        this.codecDescription = format.codecDescription;
        this.maxInputSize = format.maxInputSize;
        // Plain reference assignment: initData and extraData end up shared between this builder
        // and format, so mutating the list or array through one is seen by the other.
        this.initData = format.initData;
        this.metadata = format.metadata;
        this.durationUs = format.durationUs;
        this.pcmEncoding = format.pcmEncoding;
        this.height = format.height;
        this.frameRate = format.frameRate;
        this.encoderDelay = format.encoderDelay;
        this.volume = format.volume;
        this.extraData = format.extraData;
        this.timestampOffset = format.timestampOffset;
        this.drmSession = format.drmSession;
        this.sampleRate = format.sampleRate;
        this.width = format.width;
        this.rotation = format.rotation;
        this.startOffset = format.startOffset;
        this.endOffset = format.endOffset;
        this.selectionFlags = format.selectionFlags;
        this.roleFlags = format.roleFlags;
        this.defaultFlag = format.defaultFlag;
        this.encodingFlags = format.encodingFlags;
    }

    /**
     * The static getters take the builder as an argument and return one raw field each, with no
     * defaulting or copying; on a no-arg builder the numeric ones return the constructor's
     * sentinels, such as -1.0F here.
     */
    public static float getFrameRate(FormatBuilder builder) {
        return builder.frameRate;
    }

    public static DrmInitData getDrmInitData(FormatBuilder builder) {
        return builder.drmInitData;
    }

    public static String getContainerMimeType(FormatBuilder builder) {
        return builder.containerMimeType;
    }

    public static String getSampleMimeType(FormatBuilder builder) {
        return builder.sampleMimeType;
    }

    public static String getTrackId(FormatBuilder builder) {
        return builder.trackId;
    }

    public static String getLanguage(FormatBuilder builder) {
        return builder.language;
    }

    public static String getCodecs(FormatBuilder builder) {
        return builder.codecs;
    }

    public static String getCodecDescription(FormatBuilder builder) {
        return builder.codecDescription;
    }

    /**
     * Returns the list object itself, so changes made through it alter this builder's initData.
     */
    public static List getInitData(FormatBuilder builder) {
        return builder.initData;
    }

    public static byte[] getExtraData(FormatBuilder builder) {
        return builder.extraData;
    }

    public static float getVolume(FormatBuilder builder) {
        return builder.volume;
    }

    public static int getSelectionFlags(FormatBuilder builder) {
        return builder.selectionFlags;
    }

    public static int getBitrate(FormatBuilder builder) {
        return builder.bitrate;
    }

    public static int getSampleRate(FormatBuilder builder) {
        return builder.sampleRate;
    }

    public static int getEncodingFlags(FormatBuilder builder) {
        return builder.encodingFlags;
    }

    public static int getStartOffset(FormatBuilder builder) {
        return builder.startOffset;
    }

    public static int getEndOffset(FormatBuilder builder) {
        return builder.endOffset;
    }

    public static int getHeight(FormatBuilder builder) {
        return builder.height;
    }

    public static int getMaxInputSize(FormatBuilder builder) {
        return builder.maxInputSize;
    }

    public static int getRotation(FormatBuilder builder) {
        return builder.rotation;
    }

    public static int getChannelCount(FormatBuilder builder) {
        return builder.channelCount;
    }

    public static int getEncoderDelay(FormatBuilder builder) {
        return builder.encoderDelay;
    }

    public static int getWidth(FormatBuilder builder) {
        return builder.width;
    }

    public static int getType(FormatBuilder builder) {
        return builder.type;
    }

    public static int getTimestampOffset(FormatBuilder builder) {
        return builder.timestampOffset;
    }

    public static int getRoleFlags(FormatBuilder builder) {
        return builder.roleFlags;
    }

    public static int getDefaultFlag(FormatBuilder builder) {
        return builder.defaultFlag;
    }

    public static int getPcmEncoding(FormatBuilder builder) {
        return builder.pcmEncoding;
    }

    /**
     * Returns Long.MAX_VALUE when the duration was never set on a no-arg builder.
     */
    public static long getDurationUs(FormatBuilder builder) {
        return builder.durationUs;
    }

    public static DrmSession getDrmSession(FormatBuilder builder) {
        return builder.drmSession;
    }

    public static Metadata getMetadata(FormatBuilder builder) {
        return builder.metadata;
    }

    /**
     * Setters store the value as given, without range checks, and return this; passing -1 restores
     * the unset sentinel for the fields that use it.
     */
    public final FormatBuilder setDefaultFlag(int value) {
        this.defaultFlag = value;
        return this;
    }

    public final FormatBuilder setPcmEncoding(int value) {
        this.pcmEncoding = value;
        return this;
    }

    /**
     * Each call constructs a new Format from this builder, so calling build again after more
     * setters yields a second Format.
     */
    public final Format build() {
        return new Format(this, null);
    }

    public final FormatBuilder setDrmSession(DrmSession value) {
        this.drmSession = value;
        return this;
    }

    public final FormatBuilder setSampleMimeType(String value) {
        this.sampleMimeType = value;
        return this;
    }

    public final FormatBuilder setEncodingFlags(int value) {
        this.encodingFlags = value;
        return this;
    }

    public final FormatBuilder setMetadata(Metadata value) {
        this.metadata = value;
        return this;
    }

    public final FormatBuilder setStartOffset(int value) {
        this.startOffset = value;
        return this;
    }

    public final FormatBuilder setEndOffset(int value) {
        this.endOffset = value;
        return this;
    }

    public final FormatBuilder setFrameRate(float value) {
        this.frameRate = value;
        return this;
    }

    public final FormatBuilder setHeight(int value) {
        this.height = value;
        return this;
    }

    /**
     * Overload that turns an int id into its decimal text, e.g. 12 becomes "12"; the String
     * overload stores its value unchanged, null included.
     */
    public final FormatBuilder setTrackId(int value) {
        this.trackId = Integer.toString(value);
        return this;
    }

    public final FormatBuilder setSelectionFlags(int value) {
        this.selectionFlags = value;
        return this;
    }

    public final FormatBuilder setTrackId(String value) {
        this.trackId = value;
        return this;
    }

    public final FormatBuilder setBitrate(int value) {
        this.bitrate = value;
        return this;
    }

    /**
     * Stores the list reference itself; later changes to that list stay visible through the
     * builder.
     */
    public final FormatBuilder setInitData(List value) {
        this.initData = value;
        return this;
    }

    public final FormatBuilder setSampleRate(int value) {
        this.sampleRate = value;
        return this;
    }

    public final FormatBuilder setLanguage(String value) {
        this.language = value;
        return this;
    }

    public final FormatBuilder setContainerMimeType(String value) {
        this.containerMimeType = value;
        return this;
    }

    public final FormatBuilder setCodecs(String value) {
        this.codecs = value;
        return this;
    }

    public final FormatBuilder setMaxInputSize(int value) {
        this.maxInputSize = value;
        return this;
    }

    public final FormatBuilder setDrmInitData(DrmInitData value) {
        this.drmInitData = value;
        return this;
    }

    public final FormatBuilder setRotation(int value) {
        this.rotation = value;
        return this;
    }

    public final FormatBuilder setChannelCount(int value) {
        this.channelCount = value;
        return this;
    }

    public final FormatBuilder setVolume(float value) {
        this.volume = value;
        return this;
    }

    /**
     * Stores the array reference itself, not a copy.
     */
    public final FormatBuilder setExtraData(byte[] value) {
        this.extraData = value;
        return this;
    }

    public final FormatBuilder setEncoderDelay(int value) {
        this.encoderDelay = value;
        return this;
    }

    public final FormatBuilder setCodecDescription(String value) {
        this.codecDescription = value;
        return this;
    }

    public final FormatBuilder setWidth(int value) {
        this.width = value;
        return this;
    }

    public final FormatBuilder setType(int value) {
        this.type = value;
        return this;
    }

    public final FormatBuilder setTimestampOffset(int value) {
        this.timestampOffset = value;
        return this;
    }

    public final FormatBuilder setRoleFlags(int value) {
        this.roleFlags = value;
        return this;
    }

    /**
     * Long.MAX_VALUE is the unknown-duration value the no-arg constructor uses; pass it to clear a
     * duration.
     */
    public final FormatBuilder setDurationUs(long value) {
        this.durationUs = value;
        return this;
    }
}

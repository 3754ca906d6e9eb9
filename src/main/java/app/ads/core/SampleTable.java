/*
 * Holds one track's per-sample offsets, sizes, timestamps and flags as parallel arrays, and finds
 * flagged samples around a given time. The constructor checks that every array has the same length
 * as timesUs and marks the last sample's flags. The two finders start from a search in timesUs and
 * then scan for an entry whose flags have bit 0 set.
 */
package app.ads.core;

/* Sample Table */
public final class SampleTable {
    public final SampleFormat format;

    public final long[] timesUs;

    public final long[] offsets;

    public final int[] flags;

    public final int[] sizes;

    public final int trackId;

    public final long durationUs;

    public final int sampleCount;

    public SampleTable(SampleFormat format, long[] offsets, int[] size, int trackId, long[] timesUs, int[] flags, long durationUs) {
        int lenSize = size.length;
        int lenTimeUs = timesUs.length;

        boolean checkSampleMatch = lenSize == lenTimeUs;

        Preconditions.checkArgument(checkSampleMatch);

        int lenOffsets = offsets.length;

        boolean checkOffsetMatch = lenOffsets == lenTimeUs;

        Preconditions.checkArgument(checkOffsetMatch);

        int lenFlags = flags.length;

        boolean checkFlagMatch = lenFlags == lenTimeUs;

        Preconditions.checkArgument(checkFlagMatch);

        this.format = format;
        this.offsets = offsets;
        this.sizes = size;
        this.trackId = trackId;
        this.timesUs = timesUs;
        this.flags = flags;
        this.durationUs = durationUs;

        // All arrays are equal in length after the checks, so the offsets length is the sample
        // count.
        this.sampleCount = lenOffsets;

        if (lenFlags > 0) {
            // This writes into the caller's flags array, which the table keeps as its own field
            // rather than a copy.
            flags[lenFlags - 1] |= 0x20000000;
        }
    }

    public final int findPreviousSyncSample(long timeUs) {
        int index = SampleSearch.binarySearchFloor(timesUs, timeUs, true, false);

        // Walks back from the search result and returns -1 when no entry at or before it has bit 0
        // set, or when the search result is negative.
        while (index >= 0) {
            if ((flags[index] & 1) != 0) {
                return index;
            }

            index--;
        }

        return -1;
    }

    public final int findNextSyncSample(long timeUs) {
        int index = SampleSearch.binarySearchCeil(timesUs, timeUs, true, false);

        // Walks forward from the search result and returns -1 when no later entry has bit 0 set or
        // the result is already past the end.
        for (int i = index; i < timesUs.length; i++) {
            if ((flags[i] & 1) != 0) {
                return i;
            }
        }

        return -1;
    }
}

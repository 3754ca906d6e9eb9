/*
 * Turns PCM bytes from an ExtractorInput into timed samples on a TrackOutput, grouping whole
 * frames of header.blockSize bytes. The constructor validates the header and builds the output
 * Format. queueChunk publishes that Format, seek resets timing, and consumeInput is called
 * repeatedly to read, buffer and emit frames until the chunk's bytes are spent.
 */
package app.ads.core;

import java.io.IOException;

/** Writes a stream of PCM audio to a {@link TrackOutput}. */
public final class PcmTrackWriter implements TrackWriter {

    public final ExtractorOutput extractorOutput;
    public final TrackOutput trackOutput;
    public final Format outputFormat;
    public final WavHeader header;
    /**
     * About a tenth of a second of audio; for 44100 Hz stereo 16-bit (block 4), 44100*4/10 = 17640
     * bytes.
     */
    public final int bufferSize;

    /**
     * Samples are stamped baseTimeUs plus the duration of frameCount frames; bufferedBytes counts
     * bytes read but not yet emitted.
     */
    public long baseTimeUs;
    public long frameCount;
    public int bufferedBytes;

    public PcmTrackWriter(
            ExtractorOutput extractorOutput,
            TrackOutput trackOutput,
            WavHeader header,
            String language,
            int pcmEncoding)
            throws ParserException {
        this.extractorOutput = extractorOutput;
        this.trackOutput = trackOutput;
        this.header = header;

        // Bytes per frame; 2 channels of 16 bits give 2*16/8 = 4, and a header declaring any other
        // block size is rejected.
        int blockSize = header.numChannels * header.bitsPerSample / 8;
        if (header.blockSize != blockSize) {
            throw ParserException.createForMalformedContainer(
                    "Expected block size: " + blockSize + "; got: " + header.blockSize, /* cause= */ null);
        }

        int bitrate = header.sampleRate * blockSize * 8;
        // Math.max keeps at least one frame when the tenth-second size rounds down, e.g.
        // sampleRate 8 with block 1 gives 8/10 = 0, so 1.
        this.bufferSize = Math.max(blockSize, header.sampleRate * blockSize / 10);
        FormatBuilder formatBuilder = new FormatBuilder();
        formatBuilder.setCodecDescription(language);
        formatBuilder.setBitrate(bitrate);
        formatBuilder.setChannelCount(header.numChannels);
        formatBuilder.setMaxInputSize(bufferSize);
        formatBuilder.setSampleRate(header.sampleRate);
        formatBuilder.setPcmEncoding(pcmEncoding);
        this.outputFormat = formatBuilder.build();
    }

    @Override
    public final void seek(long position) {
        // Zeroing frameCount and bufferedBytes makes the next emitted sample start exactly at
        // position.
        baseTimeUs = position;
        bufferedBytes = 0;
        frameCount = 0;
    }

    @Override
    public final void queueChunk(int size, long endPosition) {
        PcmChunk pcmChunk = new PcmChunk(header, 1, size, endPosition);
        extractorOutput.write(pcmChunk);
        trackOutput.setFormat(outputFormat);
    }

    @Override
    public final boolean consumeInput(ExtractorInput input, long endPosition) throws IOException {
        // endPosition is treated as the count of bytes still to read from the chunk.
        long remainingBytes = endPosition;

        // Fill the buffer until full but no further (to avoid going past the end of the chunk).
        while (remainingBytes > 0 && bufferedBytes < bufferSize) {
            int bytesToRead = (int) Math.min(bufferSize - bufferedBytes, remainingBytes);
            int numBytesRead = ExtractorUtil.read(trackOutput, input, bytesToRead, true);
            if (numBytesRead == -1) {
                // We've reached the end of the input. Pretend our chunk has ended & fall through to
                // write what's left in the buffer.
                remainingBytes = 0;
            } else {
                bufferedBytes += numBytesRead;
                remainingBytes -= numBytesRead;
            }
        }

        // Write all complete frames in one go.
        int blockSize = header.blockSize;
        // Only whole frames are emitted; with 17642 bytes buffered and block 4, 4410 frames (17640
        // bytes) go out and 2 bytes stay buffered for the next call.
        int numFullFrames = bufferedBytes / blockSize;
        if (numFullFrames > 0) {
            // With frameCount 44100 at 44100 Hz, this adds 1,000,000 us to baseTimeUs.
            long timeUs =
                    baseTimeUs + MediaUtil.scaleLargeTimestamp(frameCount, 1000000L, header.sampleRate);
            int bytesToWrite = numFullFrames * blockSize;
            int bytesLeft = bufferedBytes - bytesToWrite;

            trackOutput.sampleMetadata(
                    timeUs,
                    1,
                    bytesToWrite,
                    bytesLeft,
                    null);

            frameCount += numFullFrames;
            bufferedBytes = bytesLeft;
        }

        // True tells the caller this chunk is finished; false means input for it remains.
        return remainingBytes <= 0;
    }
}

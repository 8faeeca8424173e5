/*
 * Reads the whole WAV into memory when built. Each readInShortArray then hands out at most 1102
 * samples and sleeps until that many samples' time has passed since the first read.
 */
package com.quadavan.android.runacrsdk.stubs;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Stand-in for the microphone: a source for Robolectric's ShadowAudioRecord that plays a WAV file
 * (11025 Hz, mono, 16-bit) at a microphone's real pace, a tenth of a second a read, then silence.
 */
public class WavAudioSource implements ShadowAudioRecord.AudioRecordSource {

    private static final int SAMPLE_RATE = 11025;

    private final short[] samples;
    private int position;
    private long startNanos = -1;

    public WavAudioSource(File wav) throws IOException {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Chunks follow the 12-byte RIFF header, each an id and a size; the samples are in "data".
        int at = 12;
        while (!new String(bytes, at, 4, "US-ASCII").equals("data")) {
            at += 8 + buffer.getInt(at + 4);
        }
        samples = new short[Math.min(buffer.getInt(at + 4), bytes.length - at - 8) / 2];
        buffer.position(at + 8);
        buffer.asShortBuffer().get(samples);
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
        int count = Math.min(sizeInShorts, SAMPLE_RATE / 10);
        for (int i = 0; i < count; i++, position++) {
            audioData[offsetInShorts + i] = position < samples.length ? samples[position] : 0;
        }
        // Returns once the slice would have been heard.
        long waitNanos = startNanos + position * 1000000000L / SAMPLE_RATE - System.nanoTime();
        try {
            Thread.sleep(Math.max(0, waitNanos / 1000000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return count;
    }
}

// Stand-in for ExoPlayer r1's ExtractorSampleSource: reads the audio's header with javax.sound.sampled.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class ExtractorSampleSource {
    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;

    /**
     * requestedBufferSize is dropped here, whereas ExoPlayer sizes its sample buffer with it.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }

    public long readDurationMs() throws Exception {
        try (InputStream input = new BufferedInputStream(dataSource.open(uri), allocator.getIndividualAllocationLength());
             AudioInputStream audio = AudioSystem.getAudioInputStream(input)) {
            return (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
        }
    }
}

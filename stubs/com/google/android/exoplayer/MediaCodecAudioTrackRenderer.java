// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: it decodes nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer {
    final ExtractorSampleSource sampleSource;

    /**
     * The codec selector is ignored here; only the sample source is kept.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource sampleSource, MediaCodecSelector mediaCodecSelector) {
        this.sampleSource = sampleSource;
    }
}

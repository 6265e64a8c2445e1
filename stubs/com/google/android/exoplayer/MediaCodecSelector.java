// Stand-in for ExoPlayer r1's MediaCodecSelector.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    /**
     * Empty here; the real interface declares decoder lookups.
     */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}

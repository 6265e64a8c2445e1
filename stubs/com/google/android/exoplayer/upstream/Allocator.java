// Stand-in for ExoPlayer r1's Allocator.
package com.google.android.exoplayer.upstream;

public interface Allocator {
    int getIndividualAllocationLength();
}

// Stand-in for ExoPlayer r1's DefaultAllocator.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator implements Allocator {
    private final int individualAllocationLength;

    /**
     * Only keeps the length; nothing is allocated, unlike ExoPlayer's.
     */
    public DefaultAllocator(int individualAllocationLength) {
        this.individualAllocationLength = individualAllocationLength;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationLength;
    }
}

// Stand-in for ExoPlayer r1's DataSource.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    /**
     * Returns a stream here; the real open takes a DataSpec and returns a length.
     */
    InputStream open(Uri uri) throws IOException;
}

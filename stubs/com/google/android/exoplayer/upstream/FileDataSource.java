// Stand-in for ExoPlayer r1's FileDataSource.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDataSource implements DataSource {
    @Override
    public InputStream open(Uri uri) throws IOException {
        // Always reads from the start; ExoPlayer's seeks to the requested position.
        return new FileInputStream(uri.getPath());
    }
}

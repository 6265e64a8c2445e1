// Stand-in for ExoPlayer r1's AssetDataSource.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class AssetDataSource implements DataSource {
    private final Context context;

    public AssetDataSource(Context context) {
        this.context = context;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        // Unlike ExoPlayer's, this removes no leading slash or /android_asset/ prefix from the
        // path.
        return context.getAssets().open(uri.getPath());
    }
}

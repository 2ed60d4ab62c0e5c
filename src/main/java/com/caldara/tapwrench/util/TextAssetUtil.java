/*
 * Reads a whole asset file as text, which AppConfig.load uses for config.json.
 */
package com.caldara.tapwrench.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextAssetUtil {

    /**
     * The whole text of an asset file (UTF-8), or "" when it cannot be read.
     */
    public static String getAssetContent(String name, AssetManager assets) {
        // The stream is closed even when reading fails.
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the asset, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are joined, so a UTF-8 character split between two
            // 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("TextAssetUtil", "Cannot read asset " + name, e);
            return "";
        }
    }
}

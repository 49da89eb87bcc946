/*
 * Copies one bundled asset, such as video.mp4, into a folder on disk and reports whether the copy
 * succeeded.
 */
package com.template.app.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {
    /** Copies assets/name to dir/name, making dir when missing; false when either side fails. */
    public static boolean copyAsset(Context context, String dir, String name) {
        // The result of mkdirs is ignored, because an existing folder and a failed make look the
        // same; a real failure shows up when the output file is opened.
        new File(dir).mkdirs();
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A missing asset and a write error both end here and return false.
            e.printStackTrace();
            return false;
        }
    }
}

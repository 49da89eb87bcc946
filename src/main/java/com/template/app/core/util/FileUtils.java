/*
 * Maps a type index to a subfolder of the app's external files folder: 0 cache, 1 image, 2 audio,
 * 3 video, 4 export.
 */
package com.template.app.core.util;

import android.content.Context;

import java.io.File;

public class FileUtils {
    private static final String[] DIRS = {"cache", "image", "audio", "video", "export"};

    /** The app's folder for that type of file (4 is the export folder), ending with the separator. */
    public static String getDirPath(Context context, int type) {
        // This only builds the path and never creates the folder; an index outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return new File(context.getExternalFilesDir(null), DIRS[type]).getAbsolutePath() + File.separator;
    }
}

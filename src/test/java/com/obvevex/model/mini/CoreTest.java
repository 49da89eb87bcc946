/*
 * Unit checks for the count formatter at each step boundary, and for copyAsset's return value with
 * a missing and a present asset.
 */
package com.obvevex.model.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.template.app.core.util.AppUtils;
import com.template.app.core.util.AssetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void formatCountSteps() {
        // 999 is the largest value printed as it is, 1000 is the first to switch to K, and 2500000
        // divides to 2.5 with M.
        assertEquals("999", AppUtils.formatCount(999));
        assertEquals("1.0K", AppUtils.formatCount(1000));
        assertEquals("2.5M", AppUtils.formatCount(2500000));
    }

    @Test
    public void copyAssetTellsWhetherItCopied() {
        Context context = RuntimeEnvironment.getApplication();
        String dir = new File(context.getCacheDir(), "copied").getPath();
        // The missing asset fails at open, before the output stream is created, so false comes
        // back with no file written.
        assertFalse(AssetUtils.copyAsset(context, dir, "missing.mp4"));
        assertTrue(AssetUtils.copyAsset(context, dir, "video.mp4"));
        // A true result alone doesn't prove that bytes were copied, so the copy's length is
        // checked as well.
        assertTrue(new File(dir, "video.mp4").length() > 0);
    }
}

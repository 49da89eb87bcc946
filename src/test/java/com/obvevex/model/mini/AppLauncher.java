/*
 * Robolectric test used as a runnable entry point. It launches the launcher activity against a
 * local template server and waits until the like count is filled in. It then prints the title, the
 * call-to-action line, both counts and the video path. Finally it renders the whole window into a
 * PNG file.
 */
package com.obvevex.model.mini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.birthday.e1459.t3vmstudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The app's start: mvn test -Dtest=AppLauncher prints what the screen shows and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity activity = AppStart.launch();
        TextView likes = activity.findViewById(R.id.main_love_text);
        // The like text is empty until the detail answer has been applied. The answer arrives on a
        // background thread, so the looper is run until the text is non-empty or about 5 s have
        // passed.
        AppStart.idleUntil(() -> likes.length() > 0);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.main_title)).getText());
        System.out.println("line:  " + ((TextView) activity.findViewById(R.id.main_create_text)).getText());
        System.out.println("likes: " + likes.getText());
        System.out.println("shares: " + ((TextView) activity.findViewById(R.id.main_share_text)).getText());
        // The video view's shadow records the URI it was given, which shows the file actually
        // being played.
        System.out.println("video: " + shadowOf((VideoView) activity.findViewById(R.id.main_video)).getVideoURIString());
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}

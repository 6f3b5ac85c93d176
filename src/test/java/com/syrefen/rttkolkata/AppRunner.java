/*
 * Runs the app under Robolectric with native graphics against a stub web service started with port
 * 0 and the updates stub file. The stub's URL goes into the rtt.server property that NetworkClient
 * reads. The theme preference is written before the activity is built, so the first screen's
 * getTheme sees it. The main looper is then idled repeatedly so replies can land before the decor
 * view is drawn into a bitmap and saved as a PNG.
 */
package com.syrefen.rttkolkata;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.WebService;

/**
 * Not a test: the README's start command. Starts the stub web service, does the host's part
 * (Application, Picasso's provider), launches MainActivity and writes a picture of the first
 * screen to target/start-screen.png. -Dtheme=0 starts in the dark theme.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void start() throws Exception {
        WebService server = WebService.start(0, new File("stubs/stubserver/updates.json"));
        System.setProperty("rtt.server", server.url());
        // Integer.getInteger reads the -Dtheme system property and falls back to 1, the light
        // theme.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_data", 0).edit()
                .putInt("theme", Integer.getInteger("theme", 1)).commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 rounds, each idling the looper and then sleeping 20 ms, give about two seconds for
        // background work to post its results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen written to " + picture.getAbsolutePath());
        server.stop();
    }
}

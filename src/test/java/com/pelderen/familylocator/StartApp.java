/*
 * Boots the splash activity under Robolectric with native graphics and waits until the
 * "TrackerConfiq" preferences hold getResult set to true. It then walks the window's view tree to
 * print each visible, non-empty text and draws the decor view into a PNG. launch drives the whole
 * flow; print is its recursive helper.
 */
package com.pelderen.familylocator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start (scripts/start.sh), not a test: launches the launcher activity against the backend
 * named by the app.link setting, prints the texts the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        // waitUntil is AppTest's polling helper. Drawing before the flag is set would capture the
        // screen before its startup result arrived.
        AppTest.waitUntil(() -> splash.getSharedPreferences("TrackerConfiq", 0).getBoolean("getResult", false));
        View root = splash.getWindow().getDecorView();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        print(root);
        // Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
        // height when the decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        // A hidden view returns here, so its whole subtree is skipped even where its children are
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

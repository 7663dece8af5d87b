/*
 * Builds the launcher activity under Robolectric with native graphics and lets queued main-thread
 * work run. It then walks the decor view to print every visible text and draws the same view into
 * a bitmap saved as a PNG.
 */
package com.brivavan.serve;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavan.serve.RegisterLogin.denglu_ac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: Robolectric starts the launcher activity as Android would, against the server
 * that MyCommon.httpUrl names (the stand-in of stubs/server on 127.0.0.1:8080), prints the texts
 * the screen shows and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        View root = Robolectric.buildActivity(denglu_ac.class).setup().get().getWindow().getDecorView();
        // Runs the tasks posted to the main looper so far, so work queued during setup has
        // finished before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        print_texts(root);
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start.png");
    }

    private void print_texts(View view) {
        // Depth-first walk: a view that is not VISIBLE is skipped along with its whole subtree, so
        // hidden or gone branches print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Empty text falls back to the hint, so an empty EditText prints its hint instead.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print_texts(((ViewGroup) view).getChildAt(i));
        }
    }
}

package com.privovan.odscanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, against the stand-in server: `mvn test -Dtest=StartApp`.
 * It follows the screens the app opens (start-up, sync, login, then alice logs in through the
 * login screen to the home screen), prints each one's name and draws it to target/screens.
 * Left out of the normal test run (pom.xml).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp extends AppTest {
    private int shown = 0;

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.url());
        Activity screen = show(launch(StartupActivity.class));
        while (!(screen instanceof MainLoginActivity)) {
            screen = show(next(screen));
        }
        ((EditText) screen.findViewById(R.id.etUsername)).setText("alice");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("Scan1234");
        screen.findViewById(R.id.btnLogin).performClick();
        show(next(screen));
    }

    /** Runs the screen's own work, prints its name and draws it. */
    private Activity show(Activity screen) throws Exception {
        runTasks();
        String name = ++shown + "-" + screen.getClass().getSimpleName();
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + (screen.isFinishing() ? " (then closed)" : ""));
        return screen;
    }
}

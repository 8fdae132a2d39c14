package com.example.garderio;

import static com.example.garderio.RunningApp.deviceReady;
import static com.example.garderio.RunningApp.entries;
import static com.example.garderio.RunningApp.idle;
import static com.example.garderio.RunningApp.listed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.PiclPrinterCore;
import standin.WifiPiclPrinter;

/**
 * Starts the app the way a device would: the permissions granted, Bluetooth on, MainActivity
 * created, started and resumed. After the main looper has run for a few seconds it prints the
 * spinner entries and the printer list and writes the screen to target/app-start.png.
 * Not a test (surefire's default includes skip the name): run it by name, see the README.
 * System properties (-D on the mvn command line): launcher.seconds, how long the app runs (3);
 * printer=wifi, the Wi-Fi printer stand-in switched on before the app (the list shows it from its
 * second poll, 5 s in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Rule
    public final RunningApp app = new RunningApp();

    @Test
    public void launch() throws Exception {
        deviceReady();
        if ("wifi".equals(System.getProperty("printer"))) {
            app.closeAtEnd(new WifiPiclPrinter(new PiclPrinterCore())).advertise(app.application);
        }
        MainActivity activity = app.launch();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("launcher.seconds", 3);
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }

        System.out.println("Templates: " + entries(((Spinner) activity.findViewById(R.id.templatesSpinner)).getAdapter()));
        System.out.println("Printers: " + listed(activity));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "app-start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}

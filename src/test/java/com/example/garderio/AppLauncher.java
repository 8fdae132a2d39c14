package com.example.garderio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        WifiPiclPrinter wifiPrinter = null;
        if ("wifi".equals(System.getProperty("printer"))) {
            wifiPrinter = new WifiPiclPrinter(new PiclPrinterCore());
            wifiPrinter.advertise(app);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("launcher.seconds", 3);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("Templates: " + entries(((Spinner) activity.findViewById(R.id.templatesSpinner)).getAdapter()));
        System.out.println("Printers: " + entries(((ListView) activity.findViewById(R.id.printersListView)).getAdapter()));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "app-start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());

        activity.stopDiscovery(null);
        controller.pause().stop().destroy();
        if (wifiPrinter != null)
            wifiPrinter.close();
    }

    private static String entries(Adapter adapter) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            text.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
        }
        return "[" + text + "]";
    }
}

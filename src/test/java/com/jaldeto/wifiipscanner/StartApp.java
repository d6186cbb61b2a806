package com.jaldeto.wifiipscanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app as Android does, under Robolectric, taps SCAN, waits for the scan and the
 * vendor lookups, then prints the screen and writes it to target/screen.png. Asserts nothing.
 * mvn test -Dtest=StartApp [-Dwifi.ssid=.. -Dwifi.ip=.. -Dwifi.mac=.. -Dwifi.gateway=.. -Dwifi.off=true]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWifiApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Screen screen = new Screen();
        screen.waitForBackgroundTasks();
        screen.tapScan(true);
        screen.waitForBackgroundTasks();

        System.out.println(screen.text(R.id.ssid));
        System.out.println(screen.text(R.id.local_ip));
        System.out.println(screen.text(R.id.gateway));
        System.out.println("External IP: " + screen.text(R.id.external_ip));
        System.out.println("Button: " + screen.scanButton().getText());
        System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        for (String row : screen.rows()) {
            System.out.println(row.replace("\n", " | "));
        }

        View decorView = screen.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

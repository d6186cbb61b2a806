package com.jaldeto.wifiipscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The launcher screen, started as Android starts it, read as a user reads it. */
class Screen {
    final Activity activity = Robolectric.setupActivity(MainActivity.class);

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Button scanButton() {
        return activity.findViewById(R.id.scan_button);
    }

    List<String> rows() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.device_list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /** Taps SCAN and, unless stopped, waits until the button reads SCAN again. */
    void tapScan(boolean waitForTheEnd) {
        scanButton().performClick();
        if (waitForTheEnd) waitUntil(() -> scanButton().getText().toString().equals("SCAN"));
    }

    /** Runs the main looper, as the phone would, until the condition holds. */
    void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's AsyncTasks run one after another: a marker queued now ends after all queued before. */
    void waitForBackgroundTasks() {
        CountDownLatch marker = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(marker::countDown);
        waitUntil(() -> marker.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives a home-screen app widget whose clock view cycles through four layouts when tapped. A tap
 * sends a broadcast back to this same provider, marked with the alternative category and a
 * "custom:1" data URI. onReceive then moves the stored layout one step around appWidgetLayouts and
 * redraws every placed instance. The current layout is read and written through LayoutStore, where
 * 0 means none stored yet. Rendering happens only after CWAppCert.isCertifiedDevice returns true,
 * and onReceive also requires isGardenorDevice; if a check fails, a toast is shown instead.
 */
package com.gardenor.dayclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gardenor.cwappcert.CWAppCert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CWDayClockAppWidgetProvider extends AppWidgetProvider {
    /**
     * The order matters: nextLayout steps through these in array order and wraps from the last
     * back to the first.
     */
    public static final int[] appWidgetLayouts = new int[]{R.layout.dayclock_appwidget_relaxing, R.layout.dayclock_appwidget_chilling, R.layout.dayclock_appwidget_enjoying, R.layout.dayclock_appwidget_partying};
    /**
     * onReceive uses this to look up every placed instance of this widget.
     */
    public static final ComponentName providerComponent = new ComponentName("com.gardenor.dayclock", "com.gardenor.dayclock.CWDayClockAppWidgetProvider");
    private static int layoutIndex = 0;

    // Checks whether the tenth line of /proc/cpuinfo names a GARDENOR device.
    public static boolean isGardenorDevice() {
        boolean isGardenor = false;
        // This runs cat in a shell subprocess, and its standard output is read line by line below.
        String[] args = new String[]{"/system/bin/sh", "-c", "cat /proc/cpuinfo"};
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        try {
            inputStream = Runtime.getRuntime().exec(args).getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader, 1024);
            // i counts the lines read, so i == 9 is the tenth line; every other line is read to
            // the end of the stream and discarded.
            int i = 0;
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (i == 9) {
                    // The line needs at least three space-separated tokens; the first token and
                    // one space are dropped, so "key GARDENOR x" becomes "GARDENOR x", which matches
                    // regardless of case.
                    String[] parts = line.split("[ ]");
                    if (parts.length > 2) {
                        line = line.substring(parts[0].length() + 1);
                        if (line.toUpperCase().startsWith("GARDENOR")) {
                            isGardenor = true;
                        }
                    }
                }
                i++;
            }
        } catch (IOException e) {
            // If reading fails, the result stays false.
            e.printStackTrace();
        } finally {
            // The readers are closed from the outermost in, and any failure while closing is
            // ignored.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return isGardenor;
    }

    /**
     * Returns the stored layout, or the first layout when 0 is stored, and writes the result back
     * so later reads see a non-zero value.
     */
    public static int getCurrentLayout(Context context) {
        int layout = LayoutStore.getLayout(context);
        if (layout == 0) {
            layout = appWidgetLayouts[0];
        }
        LayoutStore.setLayout(context, layout);
        return layout;
    }

    /**
     * With the second layout passed, i is 1 and the result is the third. With the fourth, (3+1)%4
     * = 0 gives the first. A value not in the array also gives the first, while 0 is first mapped
     * to the first layout, so it gives the second.
     */
    public static int nextLayout(Context context, int layout) {
        int nextLayout = appWidgetLayouts[0];
        if (layout == 0) {
            layout = appWidgetLayouts[0];
        }
        for (int i = 0; i < appWidgetLayouts.length; i++) {
            if (layout == appWidgetLayouts[i]) {
                nextLayout = appWidgetLayouts[(i + 1) % appWidgetLayouts.length];
                break;
            }
        }
        return nextLayout;
    }

    private static PendingIntent createSwitchIntent(Context context, int buttonID) {
        Intent intentSwitch = new Intent();
        intentSwitch.setClass(context, CWDayClockAppWidgetProvider.class);
        intentSwitch.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // buttonID is carried as the scheme-specific part, for example "custom:1", and onReceive
        // parses it back with Integer.parseInt.
        intentSwitch.setData(Uri.parse("custom:" + buttonID));
        return PendingIntent.getBroadcast(context, 0, intentSwitch, 0);
    }

    public static RemoteViews createRemoteViews(Context context) {
        // Because this goes through getCurrentLayout, the default layout is also stored on the
        // first call.
        int layout = getCurrentLayout(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setOnClickPendingIntent(R.id.clock, createSwitchIntent(context, 1));
        return views;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches standard widget broadcasts first; every broadcast, including those,
        // still runs the device checks below.
        super.onReceive(context, intent);
        if (CWAppCert.isCertifiedDevice() && isGardenorDevice()) {
            Uri data = intent.getData();
            // Only intents built by createSwitchIntent carry this category, so other broadcasts
            // end here with no further action.
            if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
                AppWidgetManager awm = AppWidgetManager.getInstance(context);
                int[] appIDs = awm.getAppWidgetIds(providerComponent);
                // ID 1 advances the layout; any other numeric ID only redraws with the current
                // one.
                if (Integer.parseInt(data.getSchemeSpecificPart()) == 1) {
                    LayoutStore.setLayout(context, nextLayout(context, getCurrentLayout(context)));
                }
                for (int appId : appIDs) {
                    // Each instance gets its own RemoteViews, built from the same stored layout.
                    awm.updateAppWidget(new int[]{appId}, createRemoteViews(context));
                }
                return;
            }
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.toast_msg_cannot_run_app), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager awm, int[] appIDs) {
        // Unlike onReceive, this path does not call isGardenorDevice.
        if (CWAppCert.isCertifiedDevice()) {
            for (int appId : appIDs) {
                // Each widget ID the system passes gets fresh views from the stored layout.
                awm.updateAppWidget(new int[]{appId}, createRemoteViews(context));
            }
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.toast_msg_cannot_run_app), Toast.LENGTH_LONG).show();
    }
}

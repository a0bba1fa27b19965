/*
 * Robolectric tests drive CWDayClockAppWidgetProvider in three ways: through an update broadcast,
 * through a click on the views it builds, and through direct calls to its layout helpers. Each
 * test then checks the refusal toast or the layout id kept in LayoutStore.
 */
package com.gardenor.dayclock;

import static com.gardenor.dayclock.CWDayClockAppWidgetProvider.appWidgetLayouts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CWDayClockAppWidgetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void assertCannotRunToast() {
        // Toasts are posted to the main looper, so it must be idled before the latest toast text
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.toast_msg_cannot_run_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateFromHostOnUncertifiedDeviceShowsCannotRunToast() {
        // The broadcast carries a single widget id, 7, and the provider is expected to answer it
        // with the refusal toast.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        assertCannotRunToast();
    }

    @Test
    public void tapOnUncertifiedDeviceShowsToastAndKeepsLayout() {
        LayoutStore.setLayout(context, appWidgetLayouts[2]);
        RemoteViews views = CWDayClockAppWidgetProvider.createRemoteViews(context);
        // Inflating the views into a throwaway FrameLayout gives a real clock view, so the click
        // reaches the provider's handling.
        views.apply(context, new FrameLayout(context)).findViewById(R.id.clock).performClick();
        assertCannotRunToast();
        // A refused tap must leave the stored layout where it was, not advance it.
        assertEquals(appWidgetLayouts[2], LayoutStore.getLayout(context));
    }

    @Test
    public void layoutsCycleFromFirstAndWrap() {
        // No layout has been stored yet, so the first entry is expected both as the result and as
        // the value now saved.
        assertEquals(appWidgetLayouts[0], CWDayClockAppWidgetProvider.getCurrentLayout(context));
        assertEquals(appWidgetLayouts[0], LayoutStore.getLayout(context));
        int layout = appWidgetLayouts[0];
        for (int i = 1; i <= appWidgetLayouts.length; i++) {
            layout = CWDayClockAppWidgetProvider.nextLayout(context, layout);
            // With three layouts, i = 3 gives index 0, so stepping past the last entry wraps back
            // to the first.
            assertEquals(appWidgetLayouts[i % appWidgetLayouts.length], layout);
        }
        // An id that is not in appWidgetLayouts, such as R.id.clock, is expected to restart the
        // cycle at the first layout.
        assertEquals(appWidgetLayouts[0], CWDayClockAppWidgetProvider.nextLayout(context, R.id.clock));
    }

    @Test
    public void eachStoredLayoutBuildsViewsWithClock() {
        for (int layout : appWidgetLayouts) {
            LayoutStore.setLayout(context, layout);
            RemoteViews views = CWDayClockAppWidgetProvider.createRemoteViews(context);
            // Confirms that createRemoteViews built its views from the stored layout rather than a
            // fixed one.
            assertEquals(layout, views.getLayoutId());
            assertNotNull(views.apply(context, new FrameLayout(context)).findViewById(R.id.clock));
        }
    }
}

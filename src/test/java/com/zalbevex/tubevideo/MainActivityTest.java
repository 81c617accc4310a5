package com.zalbevex.tubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import standin.StandInServer;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.pointAppAt();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchShowsTabsDrawerAndCategories() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.startRecordedServices(activity);
        StartApp.settle();

        assertEquals("Top", text(activity, R.id.txt_bottom_discover));
        assertEquals("Search", text(activity, R.id.txt_bottom_search));
        assertEquals("More", text(activity, R.id.txt_bottom_more));
        assertEquals(3, count(activity, R.id.recycle_view_setting));
        assertEquals(5, count(activity, R.id.recycle_view_about));
        assertTrue("category chips from music.json", count(activity, R.id.recyclerViewCate) > 0);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(MainActivity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }
}

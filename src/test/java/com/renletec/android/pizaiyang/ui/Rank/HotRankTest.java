/*
 * A Robolectric test opens HotRankActivity and compares what it shows with Store.hotStories(), the
 * server's own order. It waits for the fourth title, checks that the first four titles appear in
 * rank order with the label "4" directly before the fourth, then scrolls to bring the fifth into
 * view and checks its label the same way. Tapping the fifth title must open RootActivity showing
 * that story's root node text.
 */
package com.renletec.android.pizaiyang.ui.Rank;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hot ranking shows the server's top three in its header and the rest as rows; a row opens that story. */
public class HotRankTest extends AppTest {

    @Test
    public void ranksTheServersHotStoriesAndOpensOne() throws Exception {
        final List<Store.Story> hot = StandInServer.store().hotStories();
        HotRankActivity rank = Robolectric.buildActivity(HotRankActivity.class).setup().get();
        final View screen = rank.getWindow().getDecorView();
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains(hot.get(3).title));
        List<String> shown = AppTestSupport.texts(screen);
        int last = -1;
        // Each title must come after the previous one in screen order, across the header's three
        // and the first row.
        for (int i = 0; i < 4; i++) {
            assertTrue(shown.indexOf(hot.get(i).title) > last);
            last = shown.indexOf(hot.get(i).title);
        }
        // The rank label is the text just before its title, so "4" must sit directly ahead of the
        // fourth title.
        assertEquals(shown.indexOf("4") + 1, shown.indexOf(hot.get(3).title));
        ((RecyclerView) rank.findViewById(R.id.search_recyclerview)).scrollToPosition(2);
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains(hot.get(4).title));
        shown = AppTestSupport.texts(screen);
        assertEquals(shown.indexOf("5") + 1, shown.indexOf(hot.get(4).title));

        AppTestSupport.clickText(screen, hot.get(4).title);
        final RootActivity root = AppTestSupport.follow(RootActivity.class);
        // The story's rootId selects the root node whose text the opened screen must show.
        final String text = StandInServer.store().nodes.get(hot.get(4).rootId).text;
        AppTestSupport.await(() -> AppTestSupport.texts(root.getWindow().getDecorView()).contains(text));
    }
}

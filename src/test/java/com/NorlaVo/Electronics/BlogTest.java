package com.NorlaVo.Electronics;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.NorlaVo.Electronics.Activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Blog tab: the post list, its dates and images, and the next page on scrolling, also after a refresh. */
public class BlogTest extends StandInTest {

    @Test
    public void blogListsPostsAndLoadsTheNextPage() {
        HomeActivity home = startApp();
        RecyclerView list = blogList(home);
        View first = rowAt(list, 0);
        // newest first: post 12
        assertEquals("Recycling old electronics", text(first, R.id.text_blogger));
        assertEquals(shownDate(1701036800), text(first, R.id.text_blogger_date));
        waitUntilLoaded(first.findViewById(R.id.image_blogger));
        assertEquals(10, list.getAdapter().getItemCount());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Choosing your next phone", text(rowAt(list, 11), R.id.text_blogger));

        scrollToEnd(list); // the last page has no next one
        refresh(list);
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }
}

/*
 * Checks the number and time formatting that the three adapters share. Each adapter is built with
 * null fonts and image options, because only their formatting methods are called. The activity is
 * only built, never created, so it serves as a context and its onCreate does not run.
 */
package com.jalnevan.freemusic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
    private final TrackAdapter track = new TrackAdapter(activity, new ArrayList<>(), null, null, null, null);
    private final RecentAdapter recent = new RecentAdapter(activity, new ArrayList<>(), null, null, null, null);
    private final PlaylistDetailAdapter playlist = new PlaylistDetailAdapter(activity, new ArrayList<>(), null, null, null, null, 1);

    @Test
    public void numbersGroupByThousands() {
        // With "." as the separator, 999 stays as it is and 123456 becomes "123.456"; the same
        // expected strings apply to each adapter.
        long[] values = {999, 123456, 1234567};
        String[] expected = {"999", "123.456", "1.234.567"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(expected[i], track.formatVisualNumber(values[i], "."));
            assertEquals(expected[i], recent.formatVisualNumber(values[i], "."));
            assertEquals(expected[i], playlist.formatVisualNumber(values[i], "."));
        }
    }

    @Test
    public void timeAgoCoversEachRange() {
        // A day is 1440 minutes, i.e. 86400 seconds.
        long minute = 60, day = 1440 * minute;
        // A traced example of each range: -1 gives "Just now", 90 s "A minute ago", 5400 s "A hour
        // ago", a day plus one second "Yesterday", 10 days "Last week", 45 days "Last Month", 400
        // days "Last year", and 1100000 minutes (about 764 days) "2 years ago".
        long[] seconds = {-1, 30, 90, 10 * minute, 90 * minute, 2 * 60 * minute, day + 1, 3 * day, 10 * day, 21 * day,
                45 * day, 90 * day, 400 * day, 1100000 * minute};
        String[] expected = {"Just now", "30 seconds ago", "A minute ago", "10 minutes ago", "A hour ago", "2 hours ago",
                "Yesterday", "3 days ago", "Last week", "3 weeks ago", "Last Month", "3 months ago", "Last year",
                "2 years ago"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(expected[i], track.getStringTimeAgo(seconds[i]));
            assertEquals(expected[i], playlist.getStringTimeAgo(seconds[i]));
        }
    }
}

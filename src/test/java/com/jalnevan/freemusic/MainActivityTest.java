/*
 * Drives MainActivity over a seeded database and checks what its rows show, what their buttons
 * store, and how the lists follow. store() runs before each test and writes two tracks, a recent
 * entry for track 2, and playlist 7 holding track 1. Tests that need extra rows insert them before
 * start(). Views are read only after the main looper is idled.
 */
package com.jalnevan.freemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ycxc.easymvpdemo.greendao.DaoSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A tall screen, so that each list shows all its rows.
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared so that tests can tell whether a row loaded the artwork or fell back to the avatar.
     */
    private static final String ART1 = "http://localhost/art1.jpg", AVATAR2 = "http://localhost/av2.jpg";
    private MainActivity activity;

    @Before
    public void store() {
        DaoSession db = db();
        db.getTrackDao().insert(new Track(1L, 60, "pop", "First", "amy", "http://localhost/av1.jpg", ART1, "u1", 1234567, 1234));
        // Track 2's artwork is the text "null", which the adapters treat as having no artwork.
        db.getTrackDao().insert(new Track(2L, 90, "rock", "Second", "bob", AVATAR2, "null", "u2", 12, 999));
        db.getRecentDao().insert(new Recent(2L, 90, "rock", "Second", "bob", AVATAR2, "null", "u2", 12, 999));
        // Playlist 7 is the only playlist, so onCreate picks it as its playlist.
        db.getPlaylistDao().insert(new Playlist(7L, 1, ART1));
        db.getAddPlaylistDao().insert(new AddPlaylist(null, 7, 1, "First", "amy", "", ART1, 1234567, 1234));
    }

    // A new session each time, so that what the app stored is read back and not a cached entity.
    private DaoSession db() {
        return GreenDaoManager.getInstance().getNewSession();
    }

    private void start() {
        // setup() runs the lifecycle through resume, so onCreate reads whatever was stored before
        // this call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View row(int listId, int position) {
        // Runs pending layout and posted work; getChildAt only returns rows that are laid out,
        // which is why the screen is tall.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int icon(View row) {
        // Robolectric records the resource a drawable came from, which tells the favourite and
        // not-favourite icons apart.
        return shadowOf(((ImageView) row.findViewById(R.id.track_btn_fav)).getDrawable()).getCreatedFromResId();
    }

    private String loading(View row, int id) {
        // The loader's key appends the target size to the URI, so tests compare only the start; it
        // is null when nothing is loading.
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(id));
    }

    private void click(int listId, int position, int buttonId) {
        row(listId, position).findViewById(buttonId).performClick();
    }

    private String playlistTitles() {
        StringBuilder titles = new StringBuilder();
        ListView list = activity.findViewById(R.id.list_playlist);
        // Reads the adapter's items, not the views, so every row counts; an empty playlist gives
        // "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((AddPlaylist) list.getAdapter().getItem(i)).getTitle()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void trackRowShowsTrackFavouriteAndArtwork() {
        // A favourite with track 2's id is enough for row 1 to show the filled icon.
        db().getFavoriteDao().insert(new Favorite(2L, 90, "rock", "Second", "bob", AVATAR2, "null", "u2", 12, 999));
        start();
        View first = row(R.id.list_tracks, 0);
        assertEquals("First amy 1,234,567 1,234", text(first, R.id.track_title) + " " + text(first, R.id.track_username)
                + " " + text(first, R.id.track_playcount) + " " + text(first, R.id.track_likecount));
        assertTrue(loading(first, R.id.track_image).startsWith(ART1));
        assertEquals(R.drawable.image_btn_fav, icon(first));
        assertEquals(R.drawable.image_btn_faved, icon(row(R.id.list_tracks, 1)));
    }

    @Test
    public void artworkFallsBackToAvatarAndOnlyHttpIsLoaded() {
        // Track 3 has empty artwork and an ftp avatar, so its row starts no load.
        db().getTrackDao().insert(new Track(3L, 1, "", "Third", "cy", "ftp://localhost/av3.jpg", "", "u3", 1, 1));
        start();
        assertTrue(loading(row(R.id.list_tracks, 1), R.id.track_image).startsWith(AVATAR2));
        assertNull(loading(row(R.id.list_tracks, 2), R.id.track_image));
    }

    @Test
    public void trackFavouriteTogglesAndBothListsFollow() {
        start();
        // One click stores a favourite copy of the track and a second click removes it; the recent
        // row for the same track follows each time.
        click(R.id.list_tracks, 1, R.id.track_btn_fav);
        assertEquals("Second", db().getFavoriteDao().load(2L).getTitle());
        assertEquals(R.drawable.image_btn_faved, icon(row(R.id.list_tracks, 1)));
        assertEquals(R.drawable.image_btn_faved, icon(row(R.id.list_recent, 0)));
        click(R.id.list_tracks, 1, R.id.track_btn_fav);
        assertNull(db().getFavoriteDao().load(2L));
        assertEquals(R.drawable.image_btn_fav, icon(row(R.id.list_tracks, 1)));
        assertEquals(R.drawable.image_btn_fav, icon(row(R.id.list_recent, 0)));
    }

    @Test
    public void trackAddedToPlaylist() {
        start();
        // Adding track 2 appends a second row, making the count 2, and the cover becomes "null"
        // because that is track 2's stored artwork.
        click(R.id.list_tracks, 1, R.id.track_btn_playlist);
        assertEquals("First Second", playlistTitles());
        Playlist playlist = db().getPlaylistDao().load(7L);
        assertEquals(2, playlist.getCount());
        assertEquals("null", playlist.getImageUrl());
    }

    @Test
    public void recentRowShowsTrackAndAvatar() {
        start();
        View recent = row(R.id.list_recent, 0);
        assertEquals("Second bob 12 999", text(recent, R.id.track_title) + " " + text(recent, R.id.track_username)
                + " " + text(recent, R.id.track_playcount) + " " + text(recent, R.id.track_likecount));
        assertTrue(loading(recent, R.id.track_image).startsWith(AVATAR2));
    }

    @Test
    public void recentFavouriteTogglesAndBothListsFollow() {
        start();
        click(R.id.list_recent, 0, R.id.track_btn_fav);
        assertEquals("Second", db().getFavoriteDao().load(2L).getTitle());
        assertEquals(R.drawable.image_btn_faved, icon(row(R.id.list_recent, 0)));
        assertEquals(R.drawable.image_btn_faved, icon(row(R.id.list_tracks, 1)));
        click(R.id.list_recent, 0, R.id.track_btn_fav);
        assertNull(db().getFavoriteDao().load(2L));
        assertEquals(R.drawable.image_btn_fav, icon(row(R.id.list_recent, 0)));
    }

    @Test
    public void recentAddedToPlaylistByItsTrackId() {
        start();
        // The recent entry's id 2 is used as the track id, so track 2 is what gets appended.
        click(R.id.list_recent, 0, R.id.track_btn_playlist);
        assertEquals("First Second", playlistTitles());
        assertEquals(2, db().getPlaylistDao().load(7L).getCount());
    }

    @Test
    public void playlistRowShowsEntryAndLoadsArtworkThroughGlide() {
        start();
        View first = row(R.id.list_playlist, 0);
        assertEquals("First amy 1,234,567 1,234", text(first, R.id.detail_title) + " " + text(first, R.id.detail_username)
                + " " + text(first, R.id.detail_playcount) + " " + text(first, R.id.detail_likecount));
        // The playlist row's image goes through Glide, which keeps its Request as the view's tag.
        assertTrue(first.findViewById(R.id.detail_image).getTag() instanceof Request);
    }

    @Test
    public void playlistRowAddsItsTrackAgain() {
        start();
        // The row's button adds its own track, here track 1 a second time, giving two rows for it.
        click(R.id.list_playlist, 0, R.id.detail_btn_playlist);
        assertEquals("First First", playlistTitles());
        assertEquals(2, db().getPlaylistDao().load(7L).getCount());
    }

    @Test
    public void deleteRemovesFirstMatchAndUpdatesCountAndCover() {
        start();
        // After these two clicks the playlist reads First, Second, First.
        click(R.id.list_tracks, 1, R.id.track_btn_playlist);
        click(R.id.list_tracks, 0, R.id.track_btn_playlist);
        // Deleting the third row removes the first row for that track, leaving "Second First" with
        // count 2 and cover ART1.
        click(R.id.list_playlist, 2, R.id.detail_btn_del);
        assertEquals("Second First", playlistTitles());
        Playlist playlist = db().getPlaylistDao().load(7L);
        assertEquals(2, playlist.getCount());
        assertEquals(ART1, playlist.getImageUrl());
        // Once every row is removed, the count is 0 and the cover goes back to "".
        click(R.id.list_playlist, 1, R.id.detail_btn_del);
        click(R.id.list_playlist, 0, R.id.detail_btn_del);
        assertEquals("", playlistTitles());
        playlist = db().getPlaylistDao().load(7L);
        assertEquals(0, playlist.getCount());
        assertEquals("", playlist.getImageUrl());
    }
}

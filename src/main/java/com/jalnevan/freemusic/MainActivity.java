/*
 * Loads the stored tracks, recent entries and the rows of one playlist into three lists, each
 * bound to its own adapter, and answers the adapters' row callbacks. onCreate picks the first
 * stored playlist or inserts an empty one. It then attaches the adapters and fills the lists from
 * a fresh database session. Favourite clicks rebind both track lists. Adding a track copies it
 * into the playlist and rewrites the playlist's count and cover, and a delete only reloads the
 * playlist rows. GreenDaoManager.init must have run first, which the application's onCreate does.
 */
package com.jalnevan.freemusic;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ycxc.easymvpdemo.greendao.AddPlaylistDao;
import com.ycxc.easymvpdemo.greendao.DaoSession;
import com.ycxc.easymvpdemo.greendao.PlaylistDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows all tracks, the recently played tracks and the tracks of the first playlist, and carries
 * out what their rows ask for.
 */
public class MainActivity extends Activity implements TrackAdapter.ITrackAdapterListener,
        RecentAdapter.IRecentAdapterListener, PlaylistDetailAdapter.IPlaylistDetailAdapterListener {
    /**
     * The adapters keep these same ArrayList objects, so they are never reassigned; reload clears
     * and refills them in place.
     */
    private final ArrayList<Track> mListTracks = new ArrayList<>();
    private final ArrayList<Recent> mListRecents = new ArrayList<>();
    private final ArrayList<AddPlaylist> mListPlaylistTracks = new ArrayList<>();
    private TrackAdapter mTrackAdapter;
    private RecentAdapter mRecentAdapter;
    private PlaylistDetailAdapter mPlaylistAdapter;
    /**
     * The one playlist shown; its id scopes every playlist query, every added row and the playlist
     * adapter.
     */
    private Playlist mPlaylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DaoSession session = GreenDaoManager.getInstance().getNewSession();
        PlaylistDao playlistDao = session.getPlaylistDao();
        List<Playlist> playlists = playlistDao.loadAll();
        // With no stored playlist, an empty one (count 0, image "") is inserted with a null id so
        // that greenDAO assigns the key, which getId() below then relies on.
        if (playlists.isEmpty()) {
            mPlaylist = new Playlist(null, 0, "");
            playlistDao.insert(mPlaylist);
        } else {
            // When several playlists are stored, only the first one loaded is used.
            mPlaylist = playlists.get(0);
        }

        // One default options object serves both image slots of every adapter.
        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        mTrackAdapter = new TrackAdapter(this, mListTracks, Typeface.DEFAULT_BOLD, Typeface.DEFAULT, options, options);
        mTrackAdapter.setTrackAdapterListener(this);
        mRecentAdapter = new RecentAdapter(this, mListRecents, Typeface.DEFAULT_BOLD, Typeface.DEFAULT, options, options);
        mRecentAdapter.setRecentAdapterListener(this);
        // The playlist id is fixed at construction, which is why the playlist must already be
        // stored above.
        mPlaylistAdapter = new PlaylistDetailAdapter(this, mListPlaylistTracks, Typeface.DEFAULT_BOLD, Typeface.DEFAULT,
                options, options, mPlaylist.getId());
        mPlaylistAdapter.setPlaylistDetailAdapterListener(this);

        ((ListView) findViewById(R.id.list_tracks)).setAdapter(mTrackAdapter);
        ((ListView) findViewById(R.id.list_recent)).setAdapter(mRecentAdapter);
        ((ListView) findViewById(R.id.list_playlist)).setAdapter(mPlaylistAdapter);

        // The adapters are attached before the lists are filled; reload's notifyDataSetChanged
        // then draws the rows.
        reload(mListTracks, session.getTrackDao().loadAll(), mTrackAdapter);
        reload(mListRecents, session.getRecentDao().loadAll(), mRecentAdapter);
        reloadPlaylist();
    }

    @Override
    public void onFavorite() {
        // A track may show in both lists, so both are bound again with the stored state.
        mTrackAdapter.notifyDataSetChanged();
        mRecentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddPlaylist(long trackId) {
        // The id may come from a recent row, whose id is the track's id, so the row is read from
        // the Track table.
        DaoSession session = GreenDaoManager.getInstance().getNewSession();
        Track track = session.getTrackDao().load(trackId);
        // The playlist row keeps its own copy of the track's fields as they are now; a null id
        // lets a playlist hold the same track twice.
        session.getAddPlaylistDao().insert(new AddPlaylist(null, mPlaylist.getId(), trackId, track.getTitle(),
                track.getUsername(), track.getAvatarUrl(), track.getArtworkUrl(), track.getPlaybackCount(),
                track.getFavoriteCount()));
        // Reloading before counting makes the count include the new row, e.g. one stored row plus
        // this one gives 2.
        reloadPlaylist();
        mPlaylist.setCount(mListPlaylistTracks.size());
        // The cover becomes the added track's artwork exactly as stored, even when that is the
        // text "null".
        mPlaylist.setImageUrl(track.getArtworkUrl());
        session.getPlaylistDao().update(mPlaylist);
    }

    @Override
    public void onDelete() {
        // The stored rows have already changed when this arrives, so only the shown list is
        // refreshed.
        reloadPlaylist();
    }

    private void reloadPlaylist() {
        // A new session per query, so rows come from the database and not from an older session's
        // cached entities.
        List<AddPlaylist> rows = GreenDaoManager.getInstance().getNewSession().getAddPlaylistDao().queryBuilder()
                .where(AddPlaylistDao.Properties.PlaylistId.eq(mPlaylist.getId())).list();
        reload(mListPlaylistTracks, rows, mPlaylistAdapter);
    }

    /**
     * Refills the list in place so the adapter sees the same object; empty rows leave an empty
     * list.
     */
    private static <T> void reload(ArrayList<T> list, List<T> rows, BaseAdapter adapter) {
        list.clear();
        list.addAll(rows);
        adapter.notifyDataSetChanged();
    }
}

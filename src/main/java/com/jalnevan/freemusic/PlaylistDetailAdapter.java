/*
 * Binds the tracks saved in one playlist to list rows and turns the row buttons into database
 * changes. getNormalView inflates or recycles a row, fills its texts and artwork from the
 * AddPlaylist entry at that position, and attaches fresh click handlers. The delete handler
 * removes the matching AddPlaylist record for mPlaylistId, then rewrites the owning Playlist's
 * count and cover image from the entries that remain, and only then calls the listener's onDelete.
 * The add button only forwards the track id to the listener. Without a listener set, delete still
 * changes the database but no one is told, and add does nothing.
 */
package com.jalnevan.freemusic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ycxc.easymvpdemo.greendao.AddPlaylistDao;
import com.ycxc.easymvpdemo.greendao.PlaylistDao;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailAdapter extends DBBaseAdapter {
    public static final String TAG = TrackAdapter.class.getSimpleName();
 
    private Typeface mTypefaceBold;

    private Typeface mTypefaceLight;

    private DisplayImageOptions mImgOptions;

    private DisplayImageOptions mAvatarOptions;

    private IPlaylistDetailAdapterListener mListener;

    /**
     * Id of the playlist these rows belong to; the delete handler uses it both to find the link
     * record and to locate the Playlist whose count and cover it rewrites.
     */
    private long mPlaylistId;

    public PlaylistDetailAdapter(Activity mContext, ArrayList<AddPlaylist> listObjects, Typeface mTypefaceBold, Typeface mTypefaceLight
            , DisplayImageOptions mImgOptions, DisplayImageOptions mAvatarOptions, long playlistId) {
        super(mContext, listObjects);
        this.mTypefaceBold = mTypefaceBold;
        this.mTypefaceLight = mTypefaceLight;
        this.mImgOptions = mImgOptions;
        this.mAvatarOptions = mAvatarOptions;
        mPlaylistId = playlistId;
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated and its child views are cached in a ViewHolder
        // stored as the tag, while a reused row just reads the holder back. Typefaces are set only
        // at inflation because recycled views keep them.
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playlist_detail_item,
                    null);
            convertView.setTag(mHolder);
            mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.detail_image);
            mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.detail_title);
            mHolder.mTvUsername = (TextView) convertView.findViewById(R.id.detail_username);
            mHolder.mTvPlayCount = (TextView) convertView.findViewById(R.id.detail_playcount);
            mHolder.mRootLayout = (RelativeLayout) convertView.findViewById(R.id.detail_root);
            mHolder.mTvLikeCount = (TextView) convertView.findViewById(R.id.detail_likecount);
            mHolder.mBtnDel = (ImageView) convertView.findViewById(R.id.detail_btn_del);
            mHolder.mBtnAddList = convertView.findViewById(R.id.detail_btn_playlist);
            mHolder.mTvSongName.setTypeface(mTypefaceBold);
            mHolder.mTvUsername.setTypeface(mTypefaceLight);
            mHolder.mTvPlayCount.setTypeface(mTypefaceLight);
            mHolder.mTvLikeCount.setTypeface(mTypefaceLight);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Everything below runs on each bind, including new click listeners, so a recycled row
        // always acts on the item now at this position rather than the one it showed before.
        final AddPlaylist mTrackObject = (AddPlaylist) mListObjects.get(position);
        mHolder.mTvSongName.setText(mTrackObject.getTitle());

        mHolder.mTvUsername.setText(mTrackObject.getUsername());
        String strPlayerCount = formatVisualNumber(mTrackObject.getPlaybackCount(), ",");
        mHolder.mTvPlayCount.setText(strPlayerCount);
        String strLikeCount = formatVisualNumber(mTrackObject.getFavoriteCount(), ",");
        mHolder.mTvLikeCount.setText(strLikeCount);
        mHolder.mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the link record by both playlist id and track id. If none matches, for
                // example on a second tap for a track already removed, nothing is changed and the
                // listener is not called. Only the first match is deleted.
                AddPlaylistDao addPlaylistDao = GreenDaoManager.getInstance().getNewSession().getAddPlaylistDao();
                List<AddPlaylist> list = addPlaylistDao.queryBuilder().where(AddPlaylistDao.Properties.PlaylistId.eq(mPlaylistId),
                        AddPlaylistDao.Properties.TrackId.eq(mTrackObject.getTrackId())).list();
                if (!list.isEmpty()){
                    addPlaylistDao.delete(list.get(0));

                    // Re-reads the playlist's remaining entries after the delete, so the count and
                    // cover come from the database rather than from mListObjects, which this
                    // handler does not change.
                    List<AddPlaylist> listAfterDelete = addPlaylistDao.queryBuilder().where(AddPlaylistDao.Properties.PlaylistId.eq(mPlaylistId)).list();
                    // update playlist after delete
                    PlaylistDao playlistDao = GreenDaoManager.getInstance().getNewSession().getPlaylistDao();
                    Playlist pl = playlistDao.queryBuilder().where(PlaylistDao.Properties.Id.eq(mPlaylistId)).unique();
                    pl.setCount(listAfterDelete.size());
                    // An emptied playlist gets an empty cover URL; otherwise the cover becomes the
                    // artwork of the last entry the query returned, so with entries A and B left
                    // it takes B's artwork.
                    if(pl.getCount() == 0){
                        pl.setImageUrl("");
                    } else{
                        pl.setImageUrl(listAfterDelete.get(listAfterDelete.size() - 1).getArtworkUrl());
                    }
                    playlistDao.update(pl);

                    // The listener is told only after both the delete and the playlist update have
                    // been written.
                    if (mListener != null){
                        mListener.onDelete();
                    }
                }
            }
        });

        mHolder.mBtnAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onAddPlaylist(mTrackObject.getTrackId());
                }
            }
        });
        // Artwork falls back to the avatar URL when it is empty or the literal text "null"; only a
        // URL starting with http is handed to Glide.
        String urlTrack = mTrackObject.getArtworkUrl();
        if (StringUtils.isEmptyString(urlTrack) || urlTrack.equals("null")) {
            urlTrack = mTrackObject.getAvatarUrl();
        }
        if (!StringUtils.isEmptyString(urlTrack) && urlTrack.startsWith("http")) {
            Glide.with(mContext).load(urlTrack).into(mHolder.mImgSongs);
        } else {
            // A recycled row drops the previous track's image.
            Glide.clear(mHolder.mImgSongs);
        }
        return convertView;
    }

    /**
     * Inserts the delimiter between groups of three digits counted from the right. number is how
     * many full groups fit (integer division, so floor changes nothing). The loop prepends each
     * group and puts a delimiter before it, except before the leftmost group when no digits are
     * left over. For 1234567 the groups 567 then 234 give ",234,567"; the leftover "1" is
     * prefixed, giving "1,234,567". For 123456 the result is "123,456". Values of three characters
     * or fewer come back unchanged, as does the plain string if anything throws.
     */
    public String formatVisualNumber(long numberValue,String delimiter)
    {
        String value =  String.valueOf(numberValue);
        if(value.length() > 3){
            try
            {
                int number = (int)Math.floor(value.length()/3);
                String total ="";
                int length = value.length();
                for(int i=0;i<number;i++)
                {
                    for(int j=0;j<3;j++){
                        int index = length - 1 - (i*3+j) ;
                        total = value.charAt(index) + total;
                    }
                    if(i!=number-1){
                        total= delimiter+total;
                    } else{
                        int delta = length - number*3;
                        if(delta > 0){
                            total = delimiter+total;
                        }
                    }
                }
                return value.substring(0,length-number*3) + total;
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return value;
    }

    public interface IPlaylistDetailAdapterListener{
        public void onDelete();
        public void onAddPlaylist(long trackID);
    }

    /**
     * Turns an age in seconds into an English phrase by testing ever larger bounds in order, so
     * the first matching bucket wins. Counts are rounded down: 7200 seconds is 120 minutes, which
     * is past the one-hour bucket, giving floor(120/60) = "2 hours ago". 20 days is 28800 minutes,
     * giving floor(28800/10080) = "2 weeks ago". Months divide by 30 days and years by 365, while
     * the bucket bounds use 31, 61 and 365.25 days. "Unknown" is reached only when minute equals
     * exactly two years of 365.25 days.
     */
    public String getStringTimeAgo(long second){
        String time;
        double minute = second / 60F;
        if(second < 5){
            time = "Just now";
        } else if(second < 60){
            time = second + " seconds ago";
        } else if(second < 120){
            time = "A minute ago";
        } else if(minute < 60){
            time = (int) minute + " minutes ago";
        } else if(minute < 120){
            time = "A hour ago";
        } else if(minute < 60 * 24){
            minute = Math.floor(minute / 60);
            time = (int) minute + " hours ago";
        } else if(minute < 60 * 24 * 2){
            time = "Yesterday";
        } else if(minute < 60 * 24 * 7){
            minute = Math.floor(minute / (60 * 24));
            time = (int) minute + " days ago";
        } else if(minute < 60 * 24 * 7 * 2){
            time = "Last week";
        } else if(minute < 60 * 24 * 31){
            minute = Math.floor(minute / (60 * 24 * 7));
            time = (int) minute + " weeks ago";
        } else if(minute < 60 * 24 * 61){
            time = "Last Month";
        } else if(minute < 60 * 24 * 365.25){
            minute = Math.floor(minute / (60 * 24 * 30));
            time = (int) minute + " months ago";
        } else if(minute < 60 * 24 * 365.25 * 2){
            time = "Last year";
        } else if(minute > 60 * 24 * 365.25 * 2){
            minute = Math.floor(minute / (60 * 24 * 365));
            time = (int) minute + " years ago";
        }else{
            time = "Unknown";
        }
        return time;
    }

    /**
     * Holds the child views found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        public ImageView mImgSongs , mBtnAddList, mBtnDel;
        public TextView mTvSongName;
        public TextView mTvUsername;
        public TextView mTvPlayCount;
        public TextView mTvFileSize;
        public TextView mTvLikeCount;
        public RelativeLayout mRootLayout;
    }

    /**
     * Replaces any earlier listener. The click handlers read mListener at click time, so setting
     * it after rows are bound still takes effect.
     */
    public void setPlaylistDetailAdapterListener(IPlaylistDetailAdapterListener listener){
        this.mListener = listener;
    }


}

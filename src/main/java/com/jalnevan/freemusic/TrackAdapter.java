/*
 * Binds Track objects to recycled track_item list rows, showing title, uploader, play and like
 * counts, artwork, and a favorite toggle stored in a greenDAO Favorite table. getNormalView
 * inflates a row only when none is recycled and caches its child views in a ViewHolder kept as the
 * row's tag. On every bind it looks up the track's id in the Favorite table to pick the icon, and
 * it attaches new click handlers. Those handlers insert or delete the Favorite row and report to
 * the optional listener. The two helper methods turn numbers and elapsed seconds into display
 * text.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ycxc.easymvpdemo.greendao.FavoriteDao;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class TrackAdapter extends DBBaseAdapter {
    public static final String TAG = TrackAdapter.class.getSimpleName();
    private Typeface mTypefaceBold, mTypefaceLight;
    /**
     * May stay null; both click handlers check it before calling, so setting a listener is
     * optional.
     */
    private ITrackAdapterListener mListener;
    private Date mDate;
    private DisplayImageOptions mImgOptions, mAvatarOptions;

    /**
     * Callbacks from row buttons: onFavorite fires after the Favorite table has changed, and
     * onAddPlaylist receives the tapped track's id.
     */
    public interface ITrackAdapterListener {
        void onFavorite();

        void onAddPlaylist(long trackId);
    }

    public TrackAdapter(Activity mContext, ArrayList<Track> listObjects, Typeface mTypefaceBold,
                        Typeface mTypefaceLight, DisplayImageOptions mImgOptions, DisplayImageOptions mAvatarOptions) {
        super(mContext, listObjects);
        this.mTypefaceBold = mTypefaceBold;
        this.mTypefaceLight = mTypefaceLight;
        this.mImgOptions = mImgOptions;
        this.mAvatarOptions = mAvatarOptions;

        mDate = new Date();
    }

    @Override
    public View getNormalView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Inflation, findViewById and typeface setup run only for a new row, because typefaces do
        // not vary per track; recycled rows reuse the holder from the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.track_item, null);
            convertView.setTag(mHolder);
            mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.track_image);
            mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.track_title);
            mHolder.mTvUsername = (TextView) convertView.findViewById(R.id.track_username);
            mHolder.mTvPlayCount = (TextView) convertView.findViewById(R.id.track_playcount);
            mHolder.mRootLayout = (RelativeLayout) convertView.findViewById(R.id.track_root);
            mHolder.mTvLikeCount = (TextView) convertView.findViewById(R.id.track_likecount);
            mHolder.mBtnFav = (ImageView) convertView.findViewById(R.id.track_btn_fav);
            mHolder.mBtnAddList = (ImageView) convertView.findViewById(R.id.track_btn_playlist);
            mHolder.mTvSongName.setTypeface(mTypefaceBold);
            mHolder.mTvUsername.setTypeface(mTypefaceLight);
            mHolder.mTvPlayCount.setTypeface(mTypefaceLight);
            mHolder.mTvLikeCount.setTypeface(mTypefaceLight);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final Track mTrackObject = (Track) mListObjects.get(position);

        // Favorite state is read from the database on each bind rather than cached, so a recycled
        // row never keeps the previous track's icon; unique() yields null when no row has this id.
        FavoriteDao favDao = GreenDaoManager.getInstance().getNewSession().getFavoriteDao();
        Favorite existFav = favDao.queryBuilder().where(FavoriteDao.Properties.Id.eq(mTrackObject.getId())).unique();
        if (existFav != null) {
            mHolder.mBtnFav.setImageResource(R.drawable.image_btn_faved);
        } else {
            mHolder.mBtnFav.setImageResource(R.drawable.image_btn_fav);
        }

        mHolder.mTvSongName.setText(mTrackObject.getTitle());
        mHolder.mTvUsername.setText(mTrackObject.getUsername());
        String strPlayerCount = formatVisualNumber(mTrackObject.getPlaybackCount(), ",");
        mHolder.mTvPlayCount.setText(strPlayerCount);

        String strLikeCount = formatVisualNumber(mTrackObject.getFavoriteCount(), ",");
        mHolder.mTvLikeCount.setText(strLikeCount);

        // Each bind replaces both click listeners, and the listeners capture this bind's holder
        // and track, so a recycled row always acts on the track it currently shows.
        final ViewHolder holder = mHolder;
        mHolder.mBtnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteDao favDao = GreenDaoManager.getInstance().getNewSession().getFavoriteDao();
                // The table is queried again at click time instead of trusting the icon, so a tap
                // deletes an existing row or inserts a copy of the track's fields.
                Favorite favorite = favDao.queryBuilder().where(FavoriteDao.Properties.Id.eq(mTrackObject.getId())).unique();
                if (favorite != null) {
                    favDao.delete(favorite);
                    holder.mBtnFav.setImageResource(R.drawable.image_btn_fav);
                } else {
                    Favorite fav = new Favorite(mTrackObject.getId(), mTrackObject.getDuration(), mTrackObject.getGenre(), mTrackObject.getTitle(), mTrackObject.getUsername(),
                            mTrackObject.getAvatarUrl(), mTrackObject.getArtworkUrl(), mTrackObject.getUri(), mTrackObject.getPlaybackCount(), mTrackObject.getFavoriteCount());
                    favDao.insert(fav);
                    holder.mBtnFav.setImageResource(R.drawable.image_btn_faved);
                }
                // Called after either branch, once the insert or delete has run.
                if (mListener!=null) {
                    mListener.onFavorite();
                }
            }
        });

        mHolder.mBtnAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener!=null) {
                    mListener.onAddPlaylist(mTrackObject.getId());
                }
            }
        });

        // Falls back to the avatar when the artwork URL is empty or the literal text "null". Only
        // URLs starting with "http" are handed to ImageLoader.
        String urlTrack = mTrackObject.getArtworkUrl();
        if (StringUtils.isEmptyString(urlTrack) || urlTrack.equals("null")) {
            urlTrack = mTrackObject.getAvatarUrl();
        }
        if (!StringUtils.isEmptyString(urlTrack) && urlTrack.startsWith("http")) {
            ImageLoader.getInstance().displayImage(urlTrack, mHolder.mImgSongs, mImgOptions);
        } else {
            // A recycled row drops the previous track's image.
            ImageLoader.getInstance().cancelDisplayTask(mHolder.mImgSongs);
            mHolder.mImgSongs.setImageDrawable(null);
        }
        return convertView;
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Child views of one row, looked up once and stored as the row's tag.
     */
    private static class ViewHolder {
        public ImageView mImgSongs;
        public TextView mTvSongName;
        public TextView mTvFileSize;
        public TextView mTvUsername;
        public TextView mTvPlayCount;
        public RelativeLayout mRootLayout;
        public TextView mTvLikeCount;
        public ImageView mBtnFav;
        public ImageView mBtnAddList;
    }

    // Inserts the delimiter between each group of three digits, counted from the right
    public String formatVisualNumber(long numberValue, String delimiter) {
        // Strings of three characters or fewer skip the loop and are returned as they are.
        String value = String.valueOf(numberValue);
        if (value.length() > 3) {
            try {
                // Integer division already floors, so this is the count of complete three-digit
                // groups taken from the right.
                int number = (int) Math.floor(value.length() / 3);
                int length = value.length();
                String total = "";
                for (int i = 0; i < number; i++) {
                    for (int j = 0; j < 3; j++) {
                        // Walks leftward from the last character. Group i covers indexes
                        // length-1-3i down to length-3-3i, and each character is prepended so the
                        // original order is kept.
                        int index = length - 1 - (i * 3 + j);
                        total = value.charAt(index) + total;
                    }
                    if (i != number - 1) {
                        total = delimiter + total;
                    } else {
                        // A separator goes before the leftmost full group only when leading digits
                        // remain. For 1234567, length 7 gives two groups, ",234,567", and remain
                        // "1", so the result is "1,234,567". For 123456, delta is 0, giving
                        // "123,456".
                        int delta = length - number * 3;
                        if (delta > 0) {
                            total = delimiter + total;
                        }
                    }
                }
                String remain = value.substring(0, length - number * 3);
                return remain + total;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public String getStringTimeAgo(long second) {
        String strTime = "Unknown";
        // Float division keeps fractional minutes. Each branch below compares against a threshold
        // in minutes: 1440 is one day, 10080 one week, 44640 is 31 days, and 525960 is 365.25
        // days.
        double minute = second / 60f;

        // The branches are checked from shortest to longest, and the first match wins. Zero and
        // negative values read as "Just now".
        if (second < 5) {
            strTime = "Just now";
        } else if (second < 60) {
            strTime = second + " seconds ago";
        } else if (second < 120) {
            strTime = "A minute ago";
        } else if (minute < 60) {
            strTime = (int) minute + " minutes ago";
        } else if (minute < 120) {
            strTime = "A hour ago";
        } else if (minute < 1440) {
            // For example, 7200 seconds is 120 minutes, which floors to "2 hours ago".
            minute = Math.floor(minute / 60);
            strTime = (int) minute + " hours ago";
        } else if (minute < 2880) {
            strTime = "Yesterday";
        } else if (minute < 10080) {
            // For example, 200000 seconds is about 3333 minutes, which is at least 2880, so
            // floor(3333/1440) gives "2 days ago".
            minute = Math.floor(minute / 1440);
            strTime = (int) minute + " days ago";
        } else if (minute < 20160) {
            strTime = "Last week";
        } else if (minute < 44640) {
            minute = Math.floor(minute / 10080);
            strTime = (int) minute + " weeks ago";
        } else if (minute < 87840) {
            strTime = "Last Month";
        } else if (minute < 525960) {
            // Months divide by 43200 minutes, which is 30 days, while years below divide by 525600
            // minutes, which is 365 days.
            minute = Math.floor(minute / 43200);
            strTime = (int) minute + " months ago";
        } else if (minute < 1052640) {
            strTime = "Last year";
        } else if (minute > 1052640) {
            minute = Math.floor(minute / 525600);
            strTime = (int) minute + " years ago";
        }
        return strTime;
    }

    /**
     * Replaces any earlier listener. Passing null turns off both callbacks without touching the
     * database behaviour.
     */
    public void setTrackAdapterListener(ITrackAdapterListener listener) {
        this.mListener = listener;
    }
}

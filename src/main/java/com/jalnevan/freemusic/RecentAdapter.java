/*
 * Binds Recent entries to track_item rows that have a favourite toggle and an add-to-playlist
 * button. On each bind, getNormalView reads the Favorite table by the entry's id to choose the
 * faved or unfaved icon. The favourite click handler reads that table again, then either deletes
 * the record or inserts one copied from the entry's fields. Both handlers then notify the listener
 * set by setRecentAdapterListener, if there is one. Artwork is loaded through the Universal Image
 * Loader singleton with the image options passed to the constructor.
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

public class RecentAdapter extends DBBaseAdapter {
	public static final String TAG = TrackAdapter.class.getSimpleName();
	private Typeface mTypefaceBold;

	private Typeface mTypefaceLight;

	private DisplayImageOptions mImgOptions;

	private DisplayImageOptions mAvatarOptions;

	private IRecentAdapterListener mListener;

	private Date mDate;


	public RecentAdapter(Activity mContext, ArrayList<Recent> listObjects, Typeface mTypefaceBold, Typeface mTypefaceLight
			, DisplayImageOptions mImgOptions, DisplayImageOptions mAvatarOptions) {
		super(mContext, listObjects);
		this.mTypefaceBold = mTypefaceBold;
		this.mTypefaceLight = mTypefaceLight;
		this.mImgOptions = mImgOptions;
		this.mAvatarOptions = mAvatarOptions;
		mDate = new Date();
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// Inflates a new row and caches its child views only when there is nothing to recycle.
			// Typefaces are set here just once because recycled rows keep them.
			mHolder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.track_item,
					null);
			convertView.setTag(mHolder);
			mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.track_image);
			mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.track_title);
			mHolder.mTvUsername = (TextView) convertView.findViewById(R.id.track_username);
			mHolder.mTvPlayCount = (TextView) convertView.findViewById(R.id.track_playcount);
			mHolder.mRootLayout = (RelativeLayout) convertView.findViewById(R.id.track_root);
			mHolder.mTvLikeCount = (TextView) convertView.findViewById(R.id.track_likecount);
			mHolder.mBtnFav = (ImageView) convertView.findViewById(R.id.track_btn_fav);
			mHolder.mBtnAddList = convertView.findViewById(R.id.track_btn_playlist);
			mHolder.mTvSongName.setTypeface(mTypefaceBold);
			mHolder.mTvUsername.setTypeface(mTypefaceLight);
			mHolder.mTvPlayCount.setTypeface(mTypefaceLight);
			mHolder.mTvLikeCount.setTypeface(mTypefaceLight);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The favourite state is queried from the database on every bind rather than cached, so a
		// rebound row shows changes made elsewhere.
		final Recent mTrackObject = (Recent) mListObjects.get(position);

		FavoriteDao favDao = GreenDaoManager.getInstance().getNewSession().getFavoriteDao();
		Favorite existFav = favDao.queryBuilder().where(FavoriteDao.Properties.Id.eq(mTrackObject.getId())).unique();
		if (existFav != null){
			mHolder.mBtnFav.setImageResource(R.drawable.image_btn_faved);
		} else{
			mHolder.mBtnFav.setImageResource(R.drawable.image_btn_fav);
		}

		mHolder.mTvSongName.setText(mTrackObject.getTitle());

		mHolder.mTvUsername.setText(mTrackObject.getUsername());
		String strPlayerCount = formatVisualNumber(mTrackObject.getPlaybackCount(), ",");
		mHolder.mTvPlayCount.setText(strPlayerCount);
		String strLikeCount = formatVisualNumber(mTrackObject.getFavoriteCount(), ",");
		mHolder.mTvLikeCount.setText(strLikeCount);

		// The anonymous listener needs a final reference to the holder; it updates the icon
		// directly, so the row shows the toggle without being rebound.
		final ViewHolder holder = mHolder;
		mHolder.mBtnFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queries again at click time instead of reusing existFav, so a second tap sees
				// the record the first tap inserted and removes it.
				FavoriteDao favDao = GreenDaoManager.getInstance().getNewSession().getFavoriteDao();
				Favorite favorite = favDao.queryBuilder().where(FavoriteDao.Properties.Id.eq(mTrackObject.getId())).unique();
				if(favorite!=null){
					//remove from fav list if already exist
					favDao.delete(favorite);
					holder.mBtnFav.setImageResource(R.drawable.image_btn_fav);
				} else{ // add to fav if not exist
					// The new Favorite takes the same id as the Recent entry, which both lookups
					// by FavoriteDao.Properties.Id rely on.
					Favorite fav = new Favorite(mTrackObject.getId(), mTrackObject.getDuration(), mTrackObject.getGenre(), mTrackObject.getTitle(),
							mTrackObject.getUsername(), mTrackObject.getAvatarUrl(), mTrackObject.getArtworkUrl(), mTrackObject.getUri(),
							mTrackObject.getPlaybackCount(), mTrackObject.getFavoriteCount()
					);
					favDao.insert(fav);
					holder.mBtnFav.setImageResource(R.drawable.image_btn_faved);
				}
				if (mListener != null){
					mListener.onFavorite();
				}
			}
		});

		mHolder.mBtnAddList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.onAddPlaylist(mTrackObject.getId());
				}
			}
		});
		// Artwork falls back to the avatar URL when it is empty or the text "null"; a value that
		// doesn't start with http leaves the image empty.
		String urlTrack = mTrackObject.getArtworkUrl();
		if (StringUtils.isEmptyString(urlTrack) || urlTrack.equals("null")) {
			urlTrack = mTrackObject.getAvatarUrl();
		}

		if (!StringUtils.isEmptyString(urlTrack) && urlTrack.startsWith("http")) {
			ImageLoader.getInstance().displayImage(urlTrack, mHolder.mImgSongs, mImgOptions);
		} else {
			// A recycled row drops the previous entry's image.
			ImageLoader.getInstance().cancelDisplayTask(mHolder.mImgSongs);
			mHolder.mImgSongs.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Uses the same right-to-left three-digit grouping as PlaylistDetailAdapter. For 45210 there
	 * is one full group, 210, and a leftover 45, giving "45,210".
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

	public interface IRecentAdapterListener{
		public void onFavorite();
		public void onAddPlaylist(long trackID);
	}

	/**
	 * Holds the child views found once at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder {
		public ImageView mImgSongs;

		public TextView mTvSongName;
		public TextView mTvUsername;
		public TextView mTvPlayCount;
		public TextView mTvFileSize;
		public TextView mTvLikeCount;
		public ImageView mBtnAddList;
		public ImageView mBtnFav;
		public RelativeLayout mRootLayout;
	}

	/**
	 * Replaces any earlier listener. Handlers check mListener at click time, so rows bound before
	 * this call still notify it.
	 */
	public void setRecentAdapterListener(IRecentAdapterListener listener){
		this.mListener = listener;
	}
}

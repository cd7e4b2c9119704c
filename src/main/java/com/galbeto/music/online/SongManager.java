/*
 * Runs a song search across online music providers on AsyncTasks and loads album covers.
 * searchSongs starts a Xiami task, which publishes results page by page, and a Kugou task, which
 * returns one list. Each batch is appended to a shared result list and passed to the
 * SearchListener, and onSearchComplete fires once both completion flags are set. AsyncTask
 * delivers these callbacks on the UI thread, so the flags, the result list and the listener field
 * are changed from that one thread. Cover loading finds a cover link, checks the image cache and
 * downloads on a miss, either synchronously or through a task that reports to a LoadCoverLister.
 */
package com.galbeto.music.online;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;
import com.tortanor.music.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class SongManager {
	
	private SearchListener mSearchListener;
	private LoadCoverLister mLoadCoverLister;
	private BaiduSearchTask mBaiduSearchTask;
	private KugouSearchTask mKugouSearchTask;
	private XiamiSearchTask mXiamiSearchTask;
	
	// 3个搜索任务是否完成
	private boolean isBaiduComplete = true;
	/**
	 * A flag is true while no task of that provider is running. Each task's onPreExecute sets its
	 * flag false, and finishing or cancelling sets it true again.
	 */
	private boolean isKugouComplete = true;
	private boolean isXiamiComplete = true;
	
	/**
	 * Songs gathered for the current search. The list is cleared at the start of each searchSongs
	 * call and grows with each batch, and this same list object is handed to onSearchComplete.
	 */
	private final List<Song> mSearchResult = new ArrayList<Song>();
	
	/**
	 * The first cancelled task's onCancelled sets this, so only that task reports onSearchCancel.
	 * Each task's onPreExecute resets it.
	 */
	private boolean isSearchCancel = false;
	
	public interface SearchListener {
		void onSearchBegin();
		void onSearchComplete(List<Song> songs);
		void onSearchCancel();
		void onSearchUpdate(IMusicProvider musicProvider, List<Song> songs);
	}
	
	public void setSearchListener(SearchListener listener) {
		this.mSearchListener = listener;
	}
	
	public void cancelSearch() {
		// The listener is dropped before the tasks are cancelled, so their later callbacks reach
		// no listener. For a cancelled task, AsyncTask calls onCancelled in place of
		// onPostExecute.
		mSearchListener = null;
		if (mBaiduSearchTask != null) mBaiduSearchTask.cancel(true);
		if (mKugouSearchTask != null) mKugouSearchTask.cancel(true);
		if (mXiamiSearchTask != null) mXiamiSearchTask.cancel(true);
	}
	
	public boolean isSearchCancel() {
		return isSearchCancel;
	}
	
	private void notifySearchResult(IMusicProvider musicProvider, List<Song> songs) {
		// The batch is merged first so the total includes it. When the last running task has set
		// its flag, onSearchComplete gets the full list, and then onSearchUpdate gets only this
		// batch. Without a listener the batch is still kept.
		List<Song> totalSongs = mergeSearchResult(songs);
		if (mSearchListener != null) {
			if (isAllComplete()) {
				mSearchListener.onSearchComplete(totalSongs);
			}
			mSearchListener.onSearchUpdate(musicProvider, songs);
		}
	}
	
	/**
	 * 如果是分批获取结果的，则把最新的结果合并到之前的结果内，并返回合并后的结果
	 * @param songs 最近一次的搜索结果
	 */
	private List<Song> mergeSearchResult(List<Song> songs) {
		// A null batch adds nothing, and the list gathered so far is still returned.
		if (songs != null) {
			int size = songs.size();
			for (int i = 0; i < size; i++) {
				mSearchResult.add(songs.get(i));
			}
		}
		return mSearchResult;
	}
	
	/**
	 * 运行在UI主线程
	 */
	public void searchSongs(final String criteria) {
		// The list is cleared before the blank check, so even a blank query leaves no old results.
		// criteria must not be null, since trim is called on it.
		mSearchResult.clear();
		
		if (TextUtils.isEmpty(criteria.trim())) {
			return;
		}
		
		// 通知搜索开始
		if (mSearchListener != null) {
			mSearchListener.onSearchBegin();
		}
		
		// An earlier search still running is cancelled and its flags set, so the new tasks start.
		// The cancelled tasks' late callbacks find other tasks in the fields and do nothing.
		if (!isAllComplete()) {
			if (mXiamiSearchTask != null) mXiamiSearchTask.cancel(true);
			if (mKugouSearchTask != null) mKugouSearchTask.cancel(true);
			isXiamiComplete = isKugouComplete = true;
		}
		if (isAllComplete()) {
			// 搜索虾米
			mXiamiSearchTask = new XiamiSearchTask(criteria);
			// execute runs onPreExecute at once on the calling thread, which clears this
			// provider's flag and isSearchCancel before the Kugou task starts.
			mXiamiSearchTask.execute();
		
			mKugouSearchTask = new KugouSearchTask(criteria);
			mKugouSearchTask.execute();
			
		}
		
	}
	
	/**
	 * 是否全部搜索完成
	 */
	private boolean isAllComplete() {
		// The Baidu flag plays no part in this check.
		return isKugouComplete && isXiamiComplete;
	}
	
	private class BaiduSearchTask extends AsyncTask<Void, Void, List<Song>> {
		private final String mKeyword;
		private IMusicProvider mMusicProvider;
		
		public BaiduSearchTask(String keyword) {
			this.mKeyword = keyword;
		}

		@Override
		protected List<Song> doInBackground(Void... params) {
			mMusicProvider = new BaiduMusicProvider();
			return mMusicProvider.search(mKeyword);
		}

		@Override
		protected void onCancelled() {
			isBaiduComplete = true;
			
			if (!isSearchCancel) {
				if (mSearchListener != null) {
					mSearchListener.onSearchCancel();
				}
			}

			mSearchListener = null;
			isSearchCancel = true;
		}
		
		@Override
		protected void onPostExecute(List<Song> result) {
			isBaiduComplete = true;
			notifySearchResult(mMusicProvider, result);
		}

		@Override
		protected void onPreExecute() {
			isBaiduComplete = false;
			isSearchCancel = false;
		}
		
	}
	
	/**
	 * Each progress value is a pair: a song batch and the Boolean from the provider's more(). This
	 * tells the UI thread, page by page, whether Xiami is done.
	 */
	private class XiamiSearchTask extends AsyncTask<Void, Object, Void> {
		private final String mKeyword;
		private XiamiMusicProvider mMusicProvider;
		
		public XiamiSearchTask(String keyword) {
			this.mKeyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			isXiamiComplete = false;
			isSearchCancel = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mMusicProvider = new XiamiMusicProvider();
			// Each loop fetches one page. more() turns false when a page reports no further
			// results, when parsing fails, or when the page cap is passed.
			while (mMusicProvider.more()) {
				List<Song> songs = mMusicProvider.search(mKeyword);
				publishProgress(songs, mMusicProvider.more());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// A task that a newer search has replaced drops its late pages, so they do not mix
			// into the new result list.
			if (this != mXiamiSearchTask) return;
			List<Song> songs = (List<Song>)values[0];
			boolean more = (Boolean)values[1];
			// 没有更多结果时，虾米搜索完成
			if (!more) isXiamiComplete = true;
			notifySearchResult(mMusicProvider, songs);
		}

		@Override
		protected void onCancelled() {
			if (this != mXiamiSearchTask) return;
			// Only the first cancelled task of a search calls onSearchCancel. isSearchCancel then
			// stays true until a task's onPreExecute resets it, and clearing the listener stops
			// any later update.
			isXiamiComplete = true;
			
			if (!isSearchCancel) {
				if (mSearchListener != null) {
					mSearchListener.onSearchCancel();
				}
			}

			mSearchListener = null;
			isSearchCancel = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Set again here so the flag is true once the loop ends, whatever the last published
			// value was. A replaced task leaves the next search's flag alone.
			if (this != mXiamiSearchTask) return;
			isXiamiComplete = true;
		}
		
	}
	
	private class KugouSearchTask extends AsyncTask<Void, Void, List<Song>> {
		private final String mKeyword;
		private IMusicProvider mMusicProvider;
		
		public KugouSearchTask(String keyword) {
			this.mKeyword = keyword;
		}

		@Override
		protected List<Song> doInBackground(Void... params) {
			mMusicProvider = new KugouMusicProvider();
			return mMusicProvider.search(mKeyword);
		}

		@Override
		protected void onCancelled() {
			if (this != mKugouSearchTask) return;
			isKugouComplete = true;
			
			if (!isSearchCancel) {
				if (mSearchListener != null) {
					mSearchListener.onSearchCancel();
				}
			}

			mSearchListener = null;
			isSearchCancel = true;
		}
		
		@Override
		protected void onPostExecute(List<Song> result) {
			// The flag is set before notifying, so if Xiami has already finished, this batch
			// triggers onSearchComplete.
			isKugouComplete = true;
			notifySearchResult(mMusicProvider, result);
		}
		
		@Override
		protected void onPreExecute() {
			isKugouComplete = false;
			isSearchCancel = false;
		}
		
	}
	
	
	public interface LoadCoverLister {
		void onLoadBegin();
		void onLoadComplete(Bitmap cover, boolean success);
		void onLoadCancel();
	}
	
	public void setLoadCoverListener(LoadCoverLister loadCoverLister) {
		this.mLoadCoverLister = loadCoverLister;
	}
	
	public void loadCover(Song song) {
		LoadCoverTask myLoadCoverTask = new LoadCoverTask(song);
		myLoadCoverTask.execute();
	}
	
	public Bitmap loadCoverSync(Song song) {
		// This method blocks the calling thread, and LoadCoverTask calls it from doInBackground.
		// It returns null for a null song, or when the image can be neither read from the cache
		// nor downloaded.
		Bitmap bitmap = null;
		if (song == null) return bitmap;
		ImageManager imageLoader = ImageManager.getInstance();
		String imgUrl = song.getCoverLink();
		// Without a stored link, the cover address is looked up. A link that is found is written
		// back to the song and its table row, so the lookup is skipped next time.
		if (TextUtils.isEmpty(imgUrl)) {
			// 获取专辑封面
			DouBanAlbumImage dbs = new DouBanAlbumImage();
			imgUrl = dbs.getCoverAddrFromDouban(song);
			if (!TextUtils.isEmpty(imgUrl)) {
				song.setCoverLink(imgUrl);
				TableManager tableManger = TableManager.getInstance();
				tableManger.updateTableSongs(song);
			}
			
		}
		
		// 检查缓存
		boolean validCache = imageLoader.isImageCacheValid(imgUrl);
		// Both paths read the bitmap through loadBitmapFromUrl. On a miss, the image is first
		// downloaded into the cache and only read if the download succeeded.
		if (validCache) {
			bitmap = imageLoader.loadBitmapFromUrl(imgUrl);
		} else {
			// 不存在本地缓存，则获取网络图片，并缓存到本地
			boolean success = imageLoader.downloadBitmap(imgUrl);
			if (success) {
				bitmap = imageLoader.loadBitmapFromUrl(imgUrl);
			}
		}
		return bitmap;
	}
	
	private class LoadCoverTask extends AsyncTask<Void, Void, Bitmap> {
		private final Song mSong;
		
		public LoadCoverTask(Song song) {
			mSong = song;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadCoverSync(mSong);
		}

		@Override
		protected void onCancelled() {
			// The listener is read when each callback fires, so a listener set later also applies
			// to tasks already running.
			if (mLoadCoverLister != null) {
				mLoadCoverLister.onLoadCancel();
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (mLoadCoverLister != null) {
				boolean isExistCover = false;
				// Success here means only that a bitmap came back.
				if (result != null) {
					isExistCover = true;
				}
				mLoadCoverLister.onLoadComplete(result, isExistCover);
			}
		}

		@Override
		protected void onPreExecute() {
			if (mLoadCoverLister != null) {
				mLoadCoverLister.onLoadBegin();
			}
		}
		
	}

}

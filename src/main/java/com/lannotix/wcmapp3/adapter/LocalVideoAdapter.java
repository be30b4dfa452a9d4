package com.lannotix.wcmapp3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.hin.wellcam720.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Tiles of the video wall. Each tile's imageView3 carries the file's path as its tag and shows the
 * video's thumbnail, loaded off the UI thread, over a placeholder until it arrives.
 */
public class LocalVideoAdapter extends BaseAdapter {
	/** The grid's numColumns in activity_local_video. */
	private static final int COLUMNS = 3;

	private final Context mContext;
	private final String[] mFiles;
	private final int mTileSize;
	private final Set<ThumbnailTask> mTasks = new HashSet<ThumbnailTask>();

	public LocalVideoAdapter(Context context, String[] files, GridView gridView, int width) {
		mContext = context;
		mFiles = files;
		mTileSize = width / COLUMNS;
	}

	@Override
	public int getCount() {
		return mFiles.length;
	}

	@Override
	public Object getItem(int position) {
		return mFiles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_video, parent, false);
			convertView.setLayoutParams(new GridView.LayoutParams(mTileSize, mTileSize));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView3);
		// The grid asks for a tile again on each layout pass; one already bound to this file shows
		// its thumbnail or has it loading.
		if (mFiles[position].equals(imageView.getTag())) {
			return convertView;
		}
		imageView.setTag(mFiles[position]);
		imageView.setImageResource(R.drawable.video_thumb);
		ThumbnailTask task = new ThumbnailTask(imageView, mFiles[position]);
		mTasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return convertView;
	}

	/** Cancels the thumbnail loads still pending. */
	public void cancelAllTasks() {
		for (ThumbnailTask task : mTasks) {
			task.cancel(false);
		}
		mTasks.clear();
	}

	private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imageView;
		private final String path;

		ThumbnailTask(ImageView imageView, String path) {
			this.imageView = imageView;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				return retriever.getFrameAtTime();
			} catch (RuntimeException e) {
				return null;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
					// nothing left to free
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			mTasks.remove(this);
			// A recycled tile may show another file by now.
			if (bitmap != null && path.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			mTasks.remove(this);
		}
	}
}

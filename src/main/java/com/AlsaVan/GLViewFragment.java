package com.AlsaVan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the photo or video in 360 on a GLES 2 surface. Once its view exists it sends message 0 to
 * the Handler it was given, which opens the file.
 */
public class GLViewFragment extends Fragment {
	private static final String TAG = "GLViewFragment";

	public AeMediaPlayer aeMediaPlayer = null;

	private Handler mHandler = null;
	private PanoramaRenderer mRenderer = new PanoramaRenderer();
	Bitmap mBitmap = null;

	public GLViewFragment(Handler handler) {
		mHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GLSurfaceView view = new GLSurfaceView(container.getContext());
		view.setEGLContextClientVersion(2);
		view.setRenderer(mRenderer);
		mHandler.sendEmptyMessage(0);
		return view;
	}

	/**
	 * Type 0 shows the image at path; any other type plays the video at path.
	 */
	public void OpenFile(String name, int type, int startAngle, int viewAngle, String path) {
		if (type == 0) {
			mBitmap = BitmapFactory.decodeFile(path);
			mRenderer.setBitmap(mBitmap);
		} else {
			releasePlayer();
			try {
				aeMediaPlayer = new AeMediaPlayer(path);
			} catch (IOException e) {
				Log.e(TAG, "can't play " + path, e);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	private void releasePlayer() {
		if (aeMediaPlayer != null) {
			aeMediaPlayer.release();
			aeMediaPlayer = null;
		}
	}
}

/*
 * Provides the play/pause button, seek bar and elapsed-time label for the video playing in the GL
 * fragment's player. Every UI update goes through one Handler: message 5 sets the button icon from
 * the player state, message 7 moves the seek bar and time label, and message 9 seeks to the
 * fraction arg1/arg2 of the duration. A Timer started in onCreateView posts message 7 every 300
 * ms, and onDestroyView cancels it. Seeks are sent only while the user is touching the bar, or
 * once when the touch ends.
 */
package com.AlsaVan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hin.wellcam720.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class VideoFragment extends Fragment {
	private ImageView mButPlay = null;
	private SeekBar mSeekBar = null;
	/**
	 * This is true between the start and the end of a touch. While it is false, the setProgress
	 * calls from message 7 do not start seeks.
	 */
	private boolean mbSeeking = false;
	private TextView mTimeInfo = null;
	private Timer mTimer = null;
	private SimpleDateFormat mTimeFormatter = null;

	private GLViewFragment glFragment = null;
	private int or = -1;
	private int showType = 0;
	private Handler mHandler = null;

	public VideoFragment(GLViewFragment glFrag) {
		glFragment = glFrag;

		// The zone is set to GMT+0 so that a millisecond count formats as elapsed time with no
		// local offset added; for example, 75000 ms becomes "00:01:15".
		mTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		mTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		initHandler();
	}

	private void initHandler() {
		// A Handler built with no arguments is bound to the Looper of the thread that constructs
		// the fragment, and every view change runs on that thread.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				switch (msg.what) {
				case 5: {
					if (glFragment.aeMediaPlayer != null) {
						if (glFragment.aeMediaPlayer.isMediaPlaying()) {
							mButPlay.setImageResource(R.drawable.video_pause);
						} else {
							mButPlay.setImageResource(R.drawable.video_play);
						}
					}
				}
					break;

				case 7: {
					// The bar only moves while the video is playing, so a paused video keeps the
					// bar where the user left it.
					if (glFragment.aeMediaPlayer != null && glFragment.aeMediaPlayer.isMediaPlaying()) {
						int curTm = glFragment.aeMediaPlayer.mediaPlayer.getCurrentPosition();
						int totalTm = glFragment.aeMediaPlayer.mediaPlayer.getDuration();
						// Multiply in long before dividing, so hours of video don't overflow. With
						// max 1000, 30000 of 120000 ms gives 250.
						int pos = (int) ((long) mSeekBar.getMax() * curTm / totalTm);

						mTimeInfo.setText(mTimeFormatter.format(curTm));
						mSeekBar.setProgress(pos);
					}
				}
					break;

				case 9: {
					if (glFragment.aeMediaPlayer != null) {
						// Example: arg1 250 and arg2 1000 give 0.25. With a 120000 ms duration,
						// the seek goes to 30000 ms and the label shows "00:00:30".
						float progress = msg.arg1 * 1.0f / msg.arg2;

						int totalTm = glFragment.aeMediaPlayer.mediaPlayer.getDuration();
						int pos2 = (int) (totalTm * progress);

						mTimeInfo.setText(mTimeFormatter.format(pos2));
						glFragment.aeMediaPlayer.mediaPlayer.seekTo(pos2);
					}
				}
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.alsavan_fragment_video, container, false);

		mButPlay = (ImageView) view.findViewById(R.id.imgPlay);
		mSeekBar = (SeekBar) view.findViewById(R.id.seekBarVideo);
		mTimeInfo = (TextView) view.findViewById(R.id.txtInfo);
		// The icon starts as pause, and message 5 posted at the end of onCreateView replaces it
		// with the icon for the player's actual state.
		mButPlay.setImageResource(R.drawable.video_pause);
		mButPlay.setClickable(true);
		mButPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A playing video is paused and a paused one is resumed. In any other state the
				// video is rewound.
				if (glFragment.aeMediaPlayer != null) {
					if (glFragment.aeMediaPlayer.isMediaPlaying()) {
						glFragment.aeMediaPlayer.pauseMedia();
					} else if (glFragment.aeMediaPlayer.isMediaPaused()) {
						glFragment.aeMediaPlayer.resumeMedia();
					} else {
						glFragment.aeMediaPlayer.rewindMedia();
					}

					// The icon is refreshed 100 ms later, reading the player state at that time
					// rather than assuming which action succeeded.
					mHandler.sendEmptyMessageDelayed(5, 100);
				}
			}
		});

		mSeekBar.setMax(1000);
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mbSeeking) {
					Message msg = new Message();
					msg.what = 9;
					msg.arg1 = seekBar.getProgress();
					msg.arg2 = seekBar.getMax();
					// Each progress step during a drag queues its own seek, so one drag sends
					// several seeks, and the release in onStopTrackingTouch sends one more.
					mHandler.sendMessageDelayed(msg, 100);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mbSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mbSeeking = false;

				Message msg = new Message();
				msg.what = 9;
				msg.arg1 = seekBar.getProgress();
				msg.arg2 = seekBar.getMax();
				mHandler.sendMessageDelayed(msg, 100);
			}
		});

		// The null check keeps a second onCreateView call, made before onDestroyView, from
		// starting a second timer.
		if (mTimer == null) {
			mTimer = new Timer();
			// The task runs on the Timer's own thread, so it only posts message 7 and leaves the
			// view changes to the handler's thread. It runs first at once and then every 300 ms.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(7, 10);
					}
				}
			}, 0, 300);
		}

		mHandler.sendEmptyMessageDelayed(5, 100);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView starts the timer again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}

/*
 * Builds the upload form, reads the shared file's path from the launching intent, and on each
 * button press hands the access token, title, tags and path to the uploader. The uploader's
 * callbacks drive the screen. onStart locks the inputs and zeroes the progress, and
 * onProgressUpdate moves the bar and the percent text. onSuccess or onFailure shows a toast, and
 * onFinished unlocks the inputs again. isUploading is true from onStart until onFinished.
 */
package com.velranex.youkuupload.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AlsaVan.Util.FSUtil;
import com.hin.wellcam720.R;
import com.velranex.youtubeupload.Config;
import com.velranex.youtubeupload.IUploadResponseHandler;
import com.velranex.youtubeupload.IYoutubeUploader;
import com.velranex.youtubeupload.YoutubeUploader;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Uploads the video that the intent's EXTRA_STREAM names, with the title and tags entered here.
 */
public class UploadVideoActivity extends Activity {
	protected String videoTitle = "";
	protected String videoFileName = "";
	protected Button butConvert = null;

	private EditText editTitle = null;
	private EditText editTags = null;
	private Button butUpload = null;
	private ProgressBar progressBarUploadVideo = null;
	private TextView textViewProgress = null;
	private boolean isUploading = false;
	private IYoutubeUploader uploader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_video);
		editTitle = (EditText) findViewById(R.id.upload_title);
		editTags = (EditText) findViewById(R.id.upload_tags);
		butUpload = (Button) findViewById(R.id.upload_button);
		butConvert = (Button) findViewById(R.id.upload_convert);
		progressBarUploadVideo = (ProgressBar) findViewById(R.id.upload_progress);
		textViewProgress = (TextView) findViewById(R.id.upload_progress_text);

		// Without an EXTRA_STREAM Uri, both the path and the title stay empty strings.
		Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			videoFileName = uri.getPath();
			// The title is the last path segment, so a Uri path of /storage/DCIM/WCMapp3/trip.mp4
			// gives trip.mp4.
			videoTitle = FSUtil.GetFileName(videoFileName);
		}

		// One uploader is made per activity instance, and every press of the button reuses it.
		uploader = new YoutubeUploader(Config.CLIENT_ID, Config.CLIENT_SECRET, this);
		butUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
	}

	/**
	 * Both maps are built afresh on each press, so every upload sends the title and tags as the
	 * fields read at that moment.
	 */
	private void upload() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", Config.ACCESS_TOKEN);
		HashMap<String, String> uploadInfo = new HashMap<String, String>();
		// An empty title or tags is left out, so that the uploader reports it as missing.
		putIfNotEmpty(uploadInfo, "title", editTitle.getText().toString());
		putIfNotEmpty(uploadInfo, "tags", editTags.getText().toString());
		// file_name is the path that the uploader measures, slices and sends; getUploadFile
		// resolves it through getVideoFile.
		uploadInfo.put("file_name", getUploadFile());

		uploader.upload(params, uploadInfo, new IUploadResponseHandler() {
			@Override
			public void onStart() {
				// The uploader calls onStart on the caller's thread before it starts its worker,
				// so the button is already disabled when the click handler returns.
				toggleUploadingFlag(true);
				toggleWidgetsEnabled(false);
				resetProgress();
			}

			@Override
			public void onProgressUpdate(int percent) {
				// percent arrives already scaled to 0..100; for example, a per-mille count of 734
				// shows as " 73%".
				progressBarUploadVideo.setProgress(percent);
				textViewProgress.setText(" " + percent + "%");
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Toast.makeText(UploadVideoActivity.this, R.string.upload_success, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(JSONObject errorJson) {
				// optString gives an empty string when the error has no description, so the
				// message still formats.
				Toast.makeText(UploadVideoActivity.this,
						getString(R.string.upload_failure, errorJson.optString("description")), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onFinished() {
				// This runs after a success message and after a failure message, so the form
				// becomes usable again either way.
				toggleUploadingFlag(false);
				toggleWidgetsEnabled(true);
			}
		});
	}

	/**
	 * The key is left out instead of being stored as an empty string; text made only of spaces has
	 * a length above zero and is still put.
	 */
	private static void putIfNotEmpty(HashMap<String, String> map, String key, String value) {
		if (value.length() > 0) {
			map.put(key, value);
		}
	}

	public String getVideoFile() {
		return videoFileName;
	}

	public String getTempFile() {
		return videoFileName;
	}

	/** The file that the upload sends. */
	public String getUploadFile() {
		return getVideoFile();
	}

	/**
	 * onStart sets this and onFinished clears it.
	 */
	public void toggleUploadingFlag(boolean doing) {
		isUploading = doing;
	}

	/**
	 * The title, the tags and the upload button are switched together; butConvert keeps its
	 * current state.
	 */
	public void toggleWidgetsEnabled(boolean enabled) {
		editTitle.setEnabled(enabled);
		editTags.setEnabled(enabled);
		butUpload.setEnabled(enabled);
	}

	public void resetProgress() {
		progressBarUploadVideo.setProgress(0);
		// The text starts as " 00.0%", but onProgressUpdate later writes whole numbers such as "
		// 45%".
		textViewProgress.setText(" 00.0%");
	}

	public ProgressBar getProgressBarUploadVideo() {
		return progressBarUploadVideo;
	}

	public TextView getTextViewProgress() {
		return textViewProgress;
	}
}

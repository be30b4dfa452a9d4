/*
 * Builds two borderless dialogs from layout XML in the app's assets and reports results through
 * onCallBack. createCircleDialog shows a cancelable menu whose buttons pass their tag string to
 * the callback. createConvertDialog shows a non-cancelable progress dialog and starts ConvertVR
 * with a handler that updates the bar and text, then calls back "OK" or "NO". Both keep the dialog
 * in mDialog, and neither closes it on its own, so the caller ends it with dialogDissmiss.
 */
package com.AlsaVan.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AlsaVan.Share.ConvertVR;

import java.io.IOException;
import java.text.DecimalFormat;

public class DialogUtil {
	// private instance variables
	private Context mContext=null;
	/**
	 * Holds only the latest dialog; creating another overwrites the reference without dismissing
	 * the earlier one.
	 */
	private Dialog mDialog=null;

	public DialogUtil(Context context){
		mContext=context;
	}

	public void dialogDissmiss(){
		if(mDialog != null) {
			mDialog.dismiss();
			// Cleared so a repeated call does nothing.
			mDialog=null;
		}
	}

	public void createCircleDialog(final onCallBack cb) {
		XmlResourceParser circlexml = null;
		try {
			circlexml = mContext.getAssets().openXmlResourceParser("assets/root/dlg_vr_share_play.xml");
		} catch(IOException e) {
			e.printStackTrace();
		}

		View layCircle = LayoutInflater.from(mContext).inflate(circlexml, null);
		// The tag strings ("tagPlay", "tagShare", "tagVR") are also the values the callback
		// receives.
		Button btPlay = (Button)layCircle.findViewWithTag("tagPlay");
		Button btShare = (Button)layCircle.findViewWithTag("tagShare");
		Button btToVR = (Button)layCircle.findViewWithTag("tagVR");

		// reports the tag of the pressed button
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				if(cb != null)
				cb.onResult((String) view.getTag());
			}
		};

		btPlay.setOnClickListener(clickListener);
		btShare.setOnClickListener(clickListener);
		btToVR.setOnClickListener(clickListener);

		mDialog = new Dialog(mContext);
		mDialog.setCancelable(true);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 10);
		mDialog.setContentView(layCircle);
		// Alpha 0 makes the window background fully transparent, so only the inflated layout
		// shows.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 212, 210, 209)));
		mDialog.setOnCancelListener(null);
		mDialog.show();
	}

	// file: file path
	public void createConvertDialog(final String file, final onCallBack cb) {
		XmlResourceParser circlexml = null;
		try {
			circlexml = mContext.getAssets().openXmlResourceParser("assets/root/dlg_vr_convert.xml");
		} catch(IOException e) {
			e.printStackTrace();
		}

		View layCircle = LayoutInflater.from(mContext).inflate(circlexml, null);
		ProgressBar progressVR = (ProgressBar)layCircle.findViewWithTag("tagProgress");
		TextView msgVR = (TextView)layCircle.findViewWithTag("tagMsg");

		mDialog = new Dialog(mContext);
		// The dialog can't be dismissed by back or outside taps, so it stays until dialogDissmiss
		// is called.
		mDialog.setCancelable(false);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 10);
		mDialog.setContentView(layCircle);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 212, 210, 209)));
		mDialog.setOnCancelListener(null);
		mDialog.show();

		// ConvertVR starts its work from the constructor, so the dialog is already showing; if a
		// VR file with content exists, it sends 4 instead of converting.
		new ConvertVR(mContext, file, new Handler() {
			private int mConvertFlag = -1;
			private boolean isUploading = false;
			private DecimalFormat decimalFormat = null;

			// These fields capture the views found above, so every message updates this dialog's
			// bar and text.
			private ProgressBar progressBarUploadVideo = progressVR;
			private TextView textViewProgress = msgVR;

			private void toggleConvertFlag(int flag) {
				mConvertFlag = flag;
			}

			private void toggleUploadingFlag(boolean doing) {
				isUploading = doing;
			}

			private ProgressBar getProgressBarUploadVideo() {
				return progressBarUploadVideo;
			}

			private TextView getTextViewProgress() {
				return textViewProgress;
			}

			private void resetProgress() {
				progressBarUploadVideo.setProgress(0);
				textViewProgress.setText(" 00.0%");
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if(0x00 == msg.what) {
					toggleConvertFlag(0);
					toggleUploadingFlag(true);

					resetProgress();
					Toast.makeText(mContext, "Start to Convert ...", Toast.LENGTH_LONG).show();
				} else if(0x01 == msg.what) {
					toggleConvertFlag(1);

					// arg1 is in tenths of a percent: 537 gives bar progress 53 and the text "
					// 53.7%".
					int progress = (int) (0.1 * msg.arg1);
					getProgressBarUploadVideo().setProgress(progress);
					getTextViewProgress().setText(" " + decimalFormat.format(0.1 * msg.arg1) + "%");
				} else if(0x02 == msg.what) {
					toggleConvertFlag(2);
					getTextViewProgress().setText("100%");

					getProgressBarUploadVideo().setProgress(100);
					Toast.makeText(mContext, "Success to Convert Video to VR 360", Toast.LENGTH_LONG).show();
				} else if(0x16 == msg.what) {
					if(cb != null)
						cb.onResult("OK");
				} else if(0x04 == msg.what) {
					toggleConvertFlag(-1);
					
					resetProgress();
					Toast.makeText(mContext, "Exsit The File Of VR 360", Toast.LENGTH_LONG).show();
					if(cb != null)
						cb.onResult("NO");
				} else {
					toggleConvertFlag(-1);
					
					resetProgress();
					Toast.makeText(mContext, "Failed to Convert Video to VR 360", Toast.LENGTH_LONG).show();
					if(cb != null)
					cb.onResult("NO");
				}
			}

			{
				// This initializer runs while the handler is built, before ConvertVR can post to
				// it, so the format is ready for code 1.
				decimalFormat = new DecimalFormat("##0.0");
			}
		});
	}

	/**
	 * Receives a button tag from the menu dialog, or "OK" or "NO" from the convert dialog.
	 */
	public interface onCallBack {
		public void onResult(String result);
	}
}

/*
 * Shows the name of one local photo or video file and lets the user share it through the system
 * chooser. The constructor takes the GL fragment, the file path, the type flag and a handler.
 * onCreateView then writes the path to GlobalInfo.CurrentLocalPreviewPhotoPath. The share,
 * popup-share and delete handlers all read the file from that global rather than from filepath, so
 * the fragment whose view was created last decides which file they act on. Sharing from the top
 * bar first pauses the GL fragment's player if it is playing.
 */
package com.AlsaVan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hin.wellcam720.R;
import com.lannotix.wcmapp3.global.App.GlobalInfo;

import java.io.File;
import java.io.IOException;

public class PhotoFragment extends Fragment{
	private GLViewFragment glFragment = null;

	private boolean showFullScreen = false;
	private Button shareButton;
	private TextView photoNameTextView;
	private Context mContext;
	private String filepath = "";
	private int fileType = 0;// 0 image, otherwise video
	private Handler mHandler = null;

	/**
	 * filepath must be non-null, since onCreateView calls lastIndexOf on it.
	 */
	public PhotoFragment(GLViewFragment glFrag, String imgpath, int type, Handler handler) {
		glFragment = glFrag;
		filepath = imgpath;
		mHandler = handler;
		fileType = type;
	}

	private RelativeLayout relativeLayout;
	private ImageView imageView;
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.alsavan_fragment_photo, container, false);

		// container must be non-null here. This context is the one the dialog and popup use later,
		// and showPopupWindows casts it to Activity.
		mContext = container.getContext();

		imageView = (ImageView) view.findViewById(R.id.local_photo_view);
		shareButton = (Button) view.findViewById(R.id.local_photo_share_button);
		photoNameTextView = (TextView) view.findViewById(R.id.local_photo_name);

		relativeLayout = (RelativeLayout) view.findViewById(R.id.local_photo_top_bar);
		GlobalInfo.CurrentLocalPreviewPhotoPath = filepath;

		// Example: "/sdcard/DCIM/a.jpg" has its last slash at index 12, so the label shows
		// "a.jpg". A path with no slash gives -1 + 1 = 0, and the label shows the whole path.
		int start = filepath.lastIndexOf("/");
		photoNameTextView.setText(filepath.substring(start+1));

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is paused only when a player exists and is running. Message 5 is posted
				// to the handler from the constructor 100 ms later, only when a player exists.
				if (glFragment.aeMediaPlayer != null) {
					if (glFragment.aeMediaPlayer.isMediaPlaying()) {
						glFragment.aeMediaPlayer.pauseMedia();
					}
					
					if (mHandler != null)
					{
						mHandler.sendEmptyMessageDelayed(5, 100);
					}
				}
				
				// The global path is used, not filepath, so a later fragment that set the global
				// changes what is shared.
				String picturePath = GlobalInfo.CurrentLocalPreviewPhotoPath;
				Uri data = Uri.fromFile(new File(picturePath));
				Log.d("safdsdfa",""+data.toString());
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, data);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// setDataAndType sets the URI and the MIME type together, because calling setType
				// alone would clear the data and setData alone would clear the type.
				if (fileType == 0)
				{
					intent.setDataAndType(data, "image/*");
				}
				else
				{
					intent.setDataAndType(data, "video/*");
				}
				Intent chooser = Intent.createChooser(intent,
						PhotoFragment.this.mContext.getResources()
								.getString(R.string.gallery_share_to));
				startActivity(chooser);
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The settings item is consumed with no action; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The dialog is not cancelable, so the user must press one of the two buttons. The negative
	 * button is the one labeled delete, and the positive button is labeled cancel.
	 */
	private void showDeleteEnsureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle(R.string.image_delete_des);
		builder.setNegativeButton(R.string.gallery_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String deletePath = GlobalInfo.CurrentLocalPreviewPhotoPath;
				File file = new File(deletePath);
				// When no file exists at the path, nothing is deleted, but the dialog still closes
				// and the key events are still sent.
				if (file.exists()) {
					file.delete();
				}
				dialog.dismiss();
				// Simulate two back key presses to leave the preview
				Runtime run = Runtime.getRuntime();
				try {
					run.exec("input keyevent 4");
					run.exec("input keyevent 4");
				} catch (IOException e) {
					

				}
			}
		});
		builder.setPositiveButton(R.string.gallery_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds a popup with share and delete entries, anchored below the given view.
	 */
	private void showPopupWindows(View view) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conentView = inflater.inflate(R.layout.more_popup_dialog, null);
		PopupWindow popupWindow = new PopupWindow(conentView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		int h = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
		int w = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		popupWindow.setContentView(conentView);
		// The popup is a quarter of the display width plus 50 px; for example, a 1080 px wide
		// display gives 270 + 50 = 320 px.
		popupWindow.setWidth(w / 4 + 50);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);

		conentView.findViewById(R.id.popup_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String picturePath = GlobalInfo.CurrentLocalPreviewPhotoPath;
				Uri data = Uri.fromFile(new File(picturePath));
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, data);
				// Unlike the top-bar share, only the MIME type is set here, so the file travels
				// solely as EXTRA_STREAM.
				if (fileType == 0)
				{
					intent.setType("image/*");
				}
				else
				{
					intent.setType("video/*");
				}
				Intent chooser = Intent.createChooser(intent,
						PhotoFragment.this.mContext.getResources().getString(R.string.gallery_share_to));
				startActivity(chooser);
			}
		});
		conentView.findViewById(R.id.Local_photo_popup_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteEnsureDialog();
			}
		});

		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(view);
		} else {
			popupWindow.dismiss();
		}

	}
}

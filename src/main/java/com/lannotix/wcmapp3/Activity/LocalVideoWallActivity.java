/*
 * Shows a grid of the videos stored in a fixed DCIM subfolder and lets the user play, share or
 * convert a tapped one. onCreate fills the grid through init, then initClint opens an SDK session
 * and stores its clients in GlobalInfo, where the video playback, camera action and file operation
 * singletons pick them up. Each grid cell carries its file path as the tag of its image view, and
 * a circle dialog sends the chosen action to PlayVideo, a share chooser or ToVRVideo. The grid is
 * rebuilt with a fresh adapter on restart, on configuration change and after a confirmed
 * conversion. onDestroy cancels the adapter's tasks and destroys the session.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlsaVan.Util.DialogUtil;
import com.AlsaVan.Util.FSUtil;
import com.AlsaVan.WellCam360MainActivity;
import com.hin.wellcam720.R;
import com.lannotix.wcmapp3.SDKAPI.CameraAction;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.SDKAPI.VideoPlayback;
import com.lannotix.wcmapp3.Tool.FileTools;
import com.lannotix.wcmapp3.adapter.LocalVideoAdapter;
import com.lannotix.wcmapp3.global.App.GlobalInfo;
import com.lannotix.wcmapp3.log.WriteLogToDevice;
import com.lannotix.wificam.customer.ICatchWificamConfig;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidPasswdException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchPtpInitFailedException;

import java.io.File;

public class LocalVideoWallActivity extends Activity {
	/**
	 * Paths returned by FileTools for the video folder, replaced on every rescan.
	 */
	String[] fileList;
	GridView myGridView;
	LocalVideoAdapter mGridViewAdapter;
	/**
	 * Screen width in pixels, re-read before each adapter is built and passed to it.
	 */
	private int width;
	private TextView totalNum;
	String videoPath;
	/**
	 * Shared scratch reference, overwritten by every tap, play or conversion call.
	 */
	File file;
	private Context mContext = null;
	private ImageView imageView;
	
	/**
	 * Chooses a player from the video's pixel size and file name. For example, a 1920x960 file
	 * named clip.mp4 goes to WellCam360MainActivity, while a 3840x1920 file fails the size test
	 * and goes to an external viewer. If metadata cannot be read, or a width or height string is
	 * null, the parse throws, bRes becomes false and the external viewer is used.
	 */
	private void PlayVideo(String filePath)
	{
		file = new File(filePath);
		if (file != null && file.exists()) {
			Uri uri = Uri.fromFile(file);
			Log.d("1111", "video filePath=" + filePath);
			
			// Only videos up to 1920 in both dimensions that are not already vr360_ files go to the 360 player
			boolean bRes = true;

			// The retriever is released in finally, so it is freed on both the success and the
			// exception path; an IOException from release is ignored.
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
			    mmr.setDataSource(filePath);
			    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			    String strWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); 
			    String strHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

			    int w = Integer.parseInt(strWidth);
			    int h = Integer.parseInt(strHeight);
			    if(w > 1920  || h > 1920)
			    	bRes = false;
			    Log.d("1111", "video Size= " + w+ " " + h);
			}
		    catch (Exception ex)
		    {
			    Log.e("1111", "MediaMetadataRetriever exception " + ex);
			    bRes = false;
		    }
			finally
		   {
		       try { mmr.release(); } catch (java.io.IOException e) { }
		   }
			
			// Runs after the size test so a vr360_ prefix always overrides an acceptable size.
			if(FSUtil.GetFileName(filePath).startsWith("vr360_")){
				bRes = false;
			}
			if(bRes){
				Intent in = new Intent();
				// The receiving activity reads the path from the "filepath" extra and the string
				// "1" from the "filetype" extra.
				in.putExtra("filepath",filePath);
				in.putExtra("filetype", "1");
				in.setClass(LocalVideoWallActivity.this, WellCam360MainActivity.class);
				startActivity(in);
			}else{
				WriteLogToDevice.writeLog("[Normal] -- LocalVideoWallActivity",  "not supportLocalPlay filePath=" + filePath);
				// Fallback hands the file URI to any app that handles ACTION_VIEW, declaring the
				// type as video/mp4 whatever the file's extension.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			}
		}
	}
	/**
	 * Applies the same size and vr360_ name gate as PlayVideo, without logging. Files that pass
	 * open the conversion dialog; any other file only gets a toast.
	 */
	private void ToVRVideo(String filePath)
	{
		file = new File(filePath);
		if (file != null && file.exists()) {
			
			boolean bRes = true;

			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
			    mmr.setDataSource(filePath);
			    String strWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); 
			    String strHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

			    int w = Integer.parseInt(strWidth);
			    int h = Integer.parseInt(strHeight);
			    if(w > 1920  || h > 1920)
			    	bRes = false;
			}
		    catch (Exception ex)
		    {
			    bRes = false;
		    }
			finally
		   {
		       try { mmr.release(); } catch (java.io.IOException e) { }
		   }
			
			if(FSUtil.GetFileName(filePath).startsWith("vr360_")){
				bRes = false;
			}
			
			if(bRes){
				final DialogUtil showDlg = new DialogUtil(mContext);
				showDlg.createConvertDialog(filePath, new DialogUtil.onCallBack(){
					@Override
					public void onResult(String tag) {
						
						// The dialog is dismissed for every result; only "OK" also rescans the
						// folder and rebuilds the grid.
						showDlg.dialogDissmiss();
						if(tag.equals("OK")){
							RefreshView();
						}
						
					}
				});
				
			}else{
				Toast.makeText(mContext, "Can't Convert TO VR 360", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must be looked up before init, which writes into both of them.
		setContentView(R.layout.activity_local_video);
		myGridView = (GridView) findViewById(R.id.gridviewVideo);
		totalNum = (TextView) findViewById(R.id.totalNumTextVideo);
		mContext = this;
		init();
		initClint();
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
            		long id) {
				// Reads the path that the adapter stored as the tag of the cell's imageView3.
				imageView = (ImageView) view.findViewById(R.id.imageView3);
				
				String filePath = (String) imageView.getTag();
				file = new File(filePath);
				// If the file was deleted since the grid was built, the tap does nothing.
				if (file != null && file.exists()) {
					WriteLogToDevice.writeLog("[Normal] -- LocalVideoWallActivity",  "supportLocalPlay filePath=" + filePath);
					final String strFilepath = filePath;
					final DialogUtil showDlg = new DialogUtil(mContext);
					// Only the tagPlay, tagShare and tagVR results are handled; any other tag
					// leaves the dialog open.
					showDlg.createCircleDialog(new DialogUtil.onCallBack(){
						@Override
						public void onResult(String tag) {
							
							if(tag.equals("tagPlay")){
								
								showDlg.dialogDissmiss();
								PlayVideo(strFilepath);
								
							}else if(tag.equals("tagShare")){
								
								showDlg.dialogDissmiss();	
								
								Uri imageUri = Uri.fromFile(new File(strFilepath));
								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
								shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
								shareIntent.setDataAndType(imageUri, "video/*");
								startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.gallery_share_to)));
								
							}
							else if(tag.equals("tagVR")){								
								showDlg.dialogDissmiss();								
								ToVRVideo(strFilepath);							
							}
							
						}
					});
				}
            }
		});
	}
	/**
	 * Rebuilds the grid from a new folder scan and a new adapter rather than updating the existing
	 * one. It is called after a confirmed conversion so that the grid matches the folder again.
	 */
	public void RefreshView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; 
		fileList = FileTools.getLocalVideoUrls("/DCIM/WCMapp3/");
		mGridViewAdapter = null; 
		mGridViewAdapter = new LocalVideoAdapter(this, fileList, myGridView, width);
		myGridView.setAdapter(mGridViewAdapter);
	    // Tells the grid that its old data is no longer valid, so the cells are redrawn from the
	    // new adapter.
	    mGridViewAdapter.notifyDataSetInvalidated();
	    totalNum.setText(fileList.length + " files");
	    myGridView.invalidate();
	}
	/**
	 * Repeats the RefreshView steps so that the cells are laid out again for the new screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; 
		fileList = FileTools.getLocalVideoUrls("/DCIM/WCMapp3/");
		mGridViewAdapter = null; 
		mGridViewAdapter = new LocalVideoAdapter(this, fileList, myGridView, width);
		myGridView.setAdapter(mGridViewAdapter);
	    mGridViewAdapter.notifyDataSetInvalidated();
	    totalNum.setText(fileList.length + " files");
	    myGridView.invalidate();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Rescans when the user comes back, so files added or removed while the activity was stopped
	 * are reflected.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; 
		fileList = FileTools.getLocalVideoUrls("/DCIM/WCMapp3/");
		mGridViewAdapter = null; 
		mGridViewAdapter = new LocalVideoAdapter(this, fileList, myGridView, width);
		myGridView.setAdapter(mGridViewAdapter);
	    mGridViewAdapter.notifyDataSetInvalidated();
	    totalNum.setText(fileList.length + " files");
	    myGridView.invalidate();
	}
	/**
	 * Adapter tasks are cancelled before the session is torn down.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean ret = false;
		if (mGridViewAdapter != null) {
			mGridViewAdapter.cancelAllTasks();
		}
		try {
			WriteLogToDevice.writeLog("[Normal] -- PbLocalVideoActivity", "onKeyDown destroySession");
			// If destroySession throws, ret stays false, and that false value is what gets logged.
			ret = GlobalInfo.localPlaySDKSession.destroySession();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		}
		WriteLogToDevice.writeLog("[Normal] -- PbLocalVideoActivity", "end destroySession ret="+ret);
	}
	/**
	 * Unlike the refresh paths, this path checks for a null or empty list; in that case no adapter
	 * is set and the counter reads "0 files".
	 */
	private void init()
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; 
		fileList = FileTools.getLocalVideoUrls("/DCIM/WCMapp3/");
		if(fileList != null && fileList.length > 0){
			mGridViewAdapter = new LocalVideoAdapter(this, fileList, myGridView, width);
			myGridView.setAdapter(mGridViewAdapter);
		 	totalNum.setText(fileList.length + " files");
		}else{
			totalNum.setText(0 + " files");
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the current one in GlobalInfo each time it comes to the
		// front.
		GlobalInfo.getInstance().setCurrentApp(this);
	}
	private void initClint() {

		boolean sessionRet = false;
		// PTP/IP is disabled in the config before the session is created.
		ICatchWificamConfig.getInstance().disablePTPIP();
		// A new session replaces whatever session GlobalInfo held before.
		GlobalInfo.localPlaySDKSession = new ICatchWificamSession();
		WriteLogToDevice.writeLog("[Normal] -- PbLocalVideoActivity: ", "begin sprepareSession");
		try {
			sessionRet = GlobalInfo.localPlaySDKSession.prepareSession("192.168.1.1", "anonymous", "anonymous@icatchtek.com");
		} catch (IchInvalidPasswdException e1) {
			WriteLogToDevice.writeLog("[Error] -- PbLocalVideoActivity: ", "IchSocketException");
			e1.printStackTrace();
		} catch (IchPtpInitFailedException e1) {
			WriteLogToDevice.writeLog("[Error] -- PbLocalVideoActivity: ", "IchSocketException");
			e1.printStackTrace();
		}		
		WriteLogToDevice.writeLog("[Normal] -- PbLocalVideoActivity: ",  "end sprepareSession sessionRet=" + sessionRet);
		// When prepareSession returns false or throws, no clients are fetched and none of the
		// three singletons are initialized.
		if (sessionRet) {
			try {
				GlobalInfo.localVideoPlaybackClint = GlobalInfo.localPlaySDKSession.getVideoPlaybackClient();
				GlobalInfo.localPlaybackClint = GlobalInfo.localPlaySDKSession.getPlaybackClient();
				GlobalInfo.localControlClint = GlobalInfo.localPlaySDKSession.getControlClient();
			} catch (IchInvalidSessionException e) {
				e.printStackTrace();
			}

			// Each singleton is initialized with the client that was just stored in GlobalInfo, so
			// this must run after those clients are fetched.
			VideoPlayback.getInstance().initVideoPlayback(
					GlobalInfo.localVideoPlaybackClint);
			CameraAction.getInstance().initCameraAction(
					GlobalInfo.localControlClint);
			FileOperation.getInstance().initFileOperation(
					GlobalInfo.localPlaybackClint);
		}
	}
}

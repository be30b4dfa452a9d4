package com.AlsaVan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.AlsaVan.Util.FSUtil;
import com.hin.wellcam720.R;

@SuppressLint("ValidFragment")
public class WellCam360MainActivity extends FragmentActivity {

	private String filePath;
	private int fileType;
	
	private static final String TAG = "WellCam720";

	private String mDestRootDirPath;
	
	//Fragment of operation and display 
	private FragmentManager mFragmentMgr = null; //Manager of all of the fragments
	private GLViewFragment mGLFragment = null; //Fragment for Open GL Display
	private Fragment mTitleFragment = null; //Fragment for Title control (For VideoPlayer)
	private Fragment mTopFragment = null;
	private Fragment mBotFragment = null;
	
	private Handler mHandler = null;
	
	private WellCam360MainActivity that = null;
	
	private void initHandler() {
		// Message 0 opens filePath in the GL fragment. Every other what, including 5, is ignored.
		mHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(fileType == 0){
						mGLFragment.OpenFile("imgDemo", fileType, 0, 360, filePath);
					}else{
						mGLFragment.OpenFile("imgVideo", fileType, 0, 360, filePath);
					}
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * Deletes the TAG folder before copying the assets, so leftovers from earlier runs do not mix
	 * with fresh copies.
	 */
	public static void Init(Context cxt) {
		// ---Delete all the file at first---//
		FSUtil.DeleteFolder(FSUtil.getRootPath(TAG));
		// ---Copy all file from assets to root directory---//
		FSUtil.CopyAllFile(cxt.getAssets(), TAG, FSUtil.getRootPath(""), null);
	}

	@SuppressLint("ValidFragment")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragments are built anew below from the intent, so none is restored from the saved
		// state: they take arguments and have no empty constructor to be restored with.
		super.onCreate(null);
		that = this;

		// ---Stop screen from locking---//
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ---Copy begin---//
		Init(getApplicationContext());
		
		
		Intent intent = this.getIntent(); 
		Bundle Extras = intent.getExtras(); 
		// Both extras are required strings. A filetype that is not an integer throws
		// NumberFormatException.
		filePath = Extras.getString("filepath");
		fileType = Integer.parseInt(Extras.getString("filetype"));
		
		if (fileType == 0)
		{
			setContentView(R.layout.alsavan_activity_main2);
		}
		else
		{
			setContentView(R.layout.alsavan_activity_main);
		}
		
		
		// Must run before the fragments are built, since they are given mHandler.
		initHandler();
		

		// ---Initialize Fragment Manager---//
		mFragmentMgr = getSupportFragmentManager();

		// ---Create Fragment---//
		mGLFragment = new GLViewFragment(mHandler);
		// Image: the photo bar goes on top and the controls at the bottom. Video: the photo bar is
		// the title, the controls go on top and the video bar at the bottom.
		if(fileType == 0){
			mTopFragment = new PhotoFragment(mGLFragment, filePath, fileType,  mHandler);
			mBotFragment = new ControlFragment(mGLFragment);
		}else{
			mTitleFragment = new PhotoFragment(mGLFragment, filePath, fileType,  mHandler);
			mTopFragment = new ControlFragment(mGLFragment);
			mBotFragment = new VideoFragment(mGLFragment);
		}

		// ---Add Fragment to Root Layout---//
		FragmentTransaction fragmentTransaction = mFragmentMgr.beginTransaction();
		
		
		// Only the video layout is given a title fragment.
		if(fileType != 0){
			fragmentTransaction.add(R.id.fragment_root_title, mTitleFragment);
		}
		fragmentTransaction.add(R.id.fragment_root_top, mTopFragment);
		fragmentTransaction.add(R.id.fragment_root_fs, mGLFragment);
		fragmentTransaction.add(R.id.fragment_root_bot, mBotFragment);
		// commit() is asynchronous. onLandAndPort below touches only the activity's own views, not
		// fragment views.
		fragmentTransaction.commit();

		// ---Adjust Screen---//
		boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Applies the starting orientation. onConfigurationChanged handles only later changes.
		onLandAndPort(isLand);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, this + " onDestroy()");
		super.onDestroy();
		
		mHandler = null;
		mGLFragment = null;
		mTitleFragment = null;
		mTopFragment = null;
		mBotFragment = null;
		
		// Only Temp is cleared here. The rest of the root is cleared by the next Init.
		String rootTempPath = FSUtil.getRootPath(TAG + "/Temp");
		if (FSUtil.IsDirExist(rootTempPath)) {
			FSUtil.DeleteFolder(rootTempPath);
		}	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isLand = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE); // 是否为横屏
		onLandAndPort(isLand); // 根据不同方向去相应的设置
	}
	
	private void onLandAndPort(boolean land) {
		// Both layouts must contain fragment_bd_bot.
		ImageView bdBot = (ImageView) this.findViewById(R.id.fragment_bd_bot);
		if (land) {
			Log.i("--Main--", "当前屏幕为横屏");
			
			//---Hide bottom border---//
			bdBot.setVisibility(View.GONE);
		} else {
			Log.i("--Main--", "当前屏幕为竖屏");
			
			//---Show bottom border---//
			bdBot.setVisibility(View.VISIBLE);
		}
	}
	
}

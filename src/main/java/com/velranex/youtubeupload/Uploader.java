/*
 * Drives a resumable video upload as a chain of asynchronous HTTP callbacks and reports to an
 * Android Handler. upload validates the maps, stores the access token in a VideoInfo and calls
 * create, whose Location header becomes the session URI; new_slice then sends data and check asks
 * the server how much it holds. A 308 reply leads to upload_slice and another check, repeating
 * until check returns 200 or 201. Progress goes out as what=3 in per-mille, completion as what=1
 * with a JSON object, and failures through Util.sendHandlerMsg with code 2. Each step first reads
 * isLoop, so cancel halts the chain at the next step.
 */
package com.velranex.youtubeupload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ Description:
 * 上传管理器：创建文件、新分片、上传分片、校验分片上传情况，
 * 根据校验接口返回的结果续传分片或结束上传
 */
public class Uploader implements IUploader {

	/**
	 * The steps record the current phase in videoInfo through setStep with these values.
	 */
	private final int STEP_LOGIN = 0;					//进行登陆操作
	private final int STEP_CREATE = 1;					//进行创建文件操作
	private final int STEP_CREATE_FILE = 2;				//上传文件操作
	private final int STEP_NEW_SLICE = 3;				//新分片操作
	private final int STEP_UPLOAD_SLICE = 4;			//上传分片操作
	private final int STEP_CHECK = 5;					//校验分片上传情况
	private final int STEP_COMMIT = 6;					//进行提交审核操作
	private final int STEP_REFRESH_TOKEN = 7;			//刷新授权码access_token

	/**
	 * Copied into videoInfo as the upload token for every request.
	 */
	private String access_token = null;					//access_token		
	private String refresh_token = null;				//refresh_token
	private Api api = null;								//Api接口操作
	private VideoInfo videoInfo = null;					//资料片类
	private Handler handler = null;						//事件处理
	/**
	 * Created fresh by each upload call and reused for every failure message of that run.
	 */
	private Bundle bundle = null;

	/**
	 * Volatile so a cancel from another thread is seen by the callbacks that read it.
	 */
	private volatile Boolean isLoop = false;			//表示已经开始上传文件; cancel clears it

	/**
	 * @param:	String client_id , 上传资料片相关用户identify
	 * @param:	String client_secret , 上传资料片相关用户密码
	 * @param:	Context context , 上下文
	 * @Description: 上传Api接口，资料片相关用户identify和密码
	 */
	public Uploader(String client_id,String client_secret,Context context) {
		// Every request of the chain goes through this single Api instance.
		api = new Api(client_id,client_secret,context);
	}

	/**
	 *@Description: 新分片，完成后校验分片上传情况
	 */
	private void qyDoUploadFile(){
		if(!isLoop) return;		// cancelled: no further request
		Util.Log("upload ", "step New Slice");

		videoInfo.setStep(STEP_NEW_SLICE);
		// Both outcomes lead to check, so the server's reported state, not this response, decides
		// the next step.
		api.new_slice(videoInfo.getUploadToken(),videoInfo.getUploadServerUri(), videoInfo.getUploadInfo(),
				new AsyncHttpResponseHandler(){
					@Override
					protected Message obtainMessage(int responseMessage,Object response) {
						// The progress message carries {bytes written, total bytes}; progress is sent as
						// what=3 in per-mille, e.g. 300 of 1200 bytes gives 250.
						if(PROGRESS_MESSAGE == responseMessage){	//进度消息
							//更新进度条
							Object[] response_vec = (Object[])response;
							if(response_vec != null && response_vec.length >= 2 ){
								Long lred =(Long)response_vec[0];
								Long ltol =(Long)response_vec[1];
								int permille = (int) (lred * 1000.0 / ltol);
								handler.obtainMessage(3, permille).sendToTarget();							
							}
						}
						// Delegating keeps the library's normal dispatch, so onSuccess and
						// onFailure still fire after the progress relay.
						return super.obtainMessage(responseMessage, response);
					}
					//失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						//检验上传情况
						qyDoCheckUploadFile();
					}
					//成功
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						//进行校验
						qyDoCheckUploadFile();
					}

				});
	}

	/**
	 *@Description: 校验分片上传情况,根据接口返回状态确定下一步操作：续传分片、上传完成或者上传失败
	 */
	private void qyDoCheckUploadFile(){
		if(!isLoop) return;		// cancelled: no further request
		videoInfo.setStep(STEP_CHECK);		//=5

		Util.Log( "upload thread", "sleep 20000"  );
		//校验分片上传情况
		api.check(videoInfo.getUploadToken(), videoInfo.getUploadServerUri(), videoInfo.getUploadInfo(),
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						// The HTTP library routes non-2xx replies here; 308 means the server holds
						// only part of the file and more should be sent.
						if(statusCode == 308){            //allow 上传
							//上传下一个slice
							String strRang = "";
							// Names are compared case-sensitively and the last matching Range
							// header wins.
							for(int i=0, l=headers.length; i<l ; i++){
								if(headers[i].getName().equals("Range")){
									strRang = headers[i].getValue();
								}
							}

							String strUploaded = "0";
							if(!strRang.equals("")){
								// The text after the hyphen is taken as the end offset, e.g.
								// "bytes=0-524287" stores "524287"; with no Range header the
								// stored value is "0".
								strUploaded = strRang.split("-")[1];
							}

							// upload_slice is followed by another check, so this cycle repeats
							// until check succeeds or fails with another status.
							videoInfo.getUploadInfo().put("file_size_uploaded", strUploaded);
							//续传文件
							qyDoResumeUploadFile();
	
						}else{
							//失败
							bundle.putString("failed", Util.getErrorMsg("ConnectException", "connect exception", 50002));
							Util.sendHandlerMsg(2, bundle, handler);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A 2xx status other than 200 or 201 sends nothing and ends the chain
						// silently.
						if(200 ==  statusCode || 201 == statusCode){
							// After completion getVideoInfo returns null.
							videoInfo = null;
							// 1000 per-mille marks full progress before the what=1 result is sent.
							handler.obtainMessage(3, 1000).sendToTarget();			//校验分片上传情况成功

							//秒传成功
							JSONObject jObject = new JSONObject();
							try {
								jObject.put("instant_upload_ok", "yes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.obtainMessage(1, jObject).sendToTarget();
						}
					}	                
				});
	}

	/**
	 *@Description: 上传分片
	 */
	private void qyDoResumeUploadFile(){
		if(!isLoop) return;		// cancelled: no further request
		videoInfo.setStep(STEP_UPLOAD_SLICE);	//=4
		// Sets the sync client's timeout to 120000 ms, above the 10000 ms set in upload.
		Util.getSyncHttpClient().setTimeout(120000);

		api.upload_slice(videoInfo.getUploadToken(), videoInfo.getUploadServerUri(), videoInfo.getUploadInfo(), 
				null, new AsyncHttpResponseHandler(){
			@Override
			protected Message obtainMessage(int responseMessage,Object response) {
				if(PROGRESS_MESSAGE == responseMessage){	//进度消息
					//更新进度条
					Object[] response_vec = (Object[])response;
					if(response_vec != null && response_vec.length >= 2 ){
						Long lred =(Long)response_vec[0];
						Long ltol =(Long)response_vec[1];
						int permille = (int) (lred * 1000.0 / ltol);
						handler.obtainMessage(3, permille).sendToTarget();	
					}
				}
				return super.obtainMessage(responseMessage, response);
			}
			//失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable e) {
				//检验上传情况，根据上传接口提供的结果判断上传分片是否都成功
				qyDoCheckUploadFile();
			}
			//成功
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//检验上传情况，根据上传接口提供的结果判断上传分片是否都成功
				qyDoCheckUploadFile();
			}
		});
	}

	/**
	 *@Description: 创建文件
	 */
	private void qyDoCreateUploadFile(){
		if(!isLoop) return;		// cancelled: no further request
		videoInfo.setStep(STEP_CREATE);
		Util.getSyncHttpClient().setTimeout(120000);
		//创建新文件
		api.create(videoInfo.getUploadToken(), videoInfo.getUploadInfo(), 
				new AsyncHttpResponseHandler(){	
					//失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed create ends the run with a failure message and no slice is
						// sent.
						bundle.putString("failed", Util.getErrorMsg("ConnectException", "connect exception", 50002));
						Util.sendHandlerMsg(2, bundle, handler);
					}
					//成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String strLocation = "";
						// If no Location header is present, an empty session URI is stored.
						for(int i=0, l=headers.length; i<l ; i++){
							if(headers[i].getName().equals("Location")){
								strLocation = headers[i].getValue();
							}
						}
						//根据创建文件接口提供的URL和视频信息进行视频上传
						videoInfo.setUploadServerUri(strLocation);
						// A newly created session starts with zero bytes uploaded.
						videoInfo.getUploadInfo().put("file_size_uploaded", "0");
						qyDoUploadFile();
					}
				});
	}

	@Override
	/**
	 *@Description: 这里使用Handler实现消息处理
	 *@param params 必要参数 
	 *@param uploadInfo 上传视频相关参数
	 *@param handler 消息处理器，用于处理上传过程中产生的消息，比如上传完成、上传失败、上传过程中进度更新等
	 */
	public void upload(HashMap<String,String> params,HashMap<String,String> uploadInfo,Handler handler) {
		// Handler, bundle and isLoop are reset per call, so a new upload replaces the state of any
		// earlier one.
		this.handler = handler;
		bundle = new Bundle();
		isLoop = true;

		// Each validation failure sends a failure message and returns before any request is made.
		if(params.isEmpty() || uploadInfo.isEmpty()){
			//返回结果
			bundle.putString("failed", Util.getErrorMsg("SystemException", "Necessary parameter missing", 1012));
			Util.sendHandlerMsg(2, bundle, this.handler);
			return;
		}

		// Needs either access_token, or both username and password.
		if((params.get("access_token") == null) && ((params.get("username") == null) || (params.get("password") == null))){
			//返回结果
			bundle.putString("failed", Util.getErrorMsg("SystemException", "Necessary parameter missing", 1012) );
			Util.sendHandlerMsg(2, bundle, this.handler);
			return;
		}

		// title, tags and file_name must all be present in uploadInfo.
		if((uploadInfo.get("title") == null) || (uploadInfo.get("tags") == null)
				||(uploadInfo.get("file_name") == null)){
			//返回结果
			bundle.putString("failed", Util.getErrorMsg("SystemException", "Necessary parameter missing", 1012));
			Util.sendHandlerMsg(2, bundle, this.handler);
			return ;
		}

		videoInfo = new VideoInfo(uploadInfo);
		//检查文件和参数是否都存在
		if(!videoInfo.checkUploadInfo()){
			//返回结果
			bundle.putString("failed", Util.getErrorMsg("FileNotFoundException", "The video clip does not exist", 120020001));
			Util.sendHandlerMsg(2, bundle, this.handler);
			return ;
		}

		// Any non-null debug value turns on the global Config.DEBUG; this class never turns it
		// off.
		if(params.get("debug") != null){
			Config.DEBUG = true;
		}
		//设置超时
		Util.getSyncHttpClient().setTimeout(10000);

		// Only the access_token path starts the request chain; with just username and password,
		// upload returns after validation without sending anything.
		if(params.get("access_token") != null){//直接是已认证
			Util.Log("upload ", "access_token exist ==> step create");
			access_token = params.get("access_token");
			videoInfo.setUploadToken(access_token);		
			//开始创建文件
			qyDoCreateUploadFile();
		}
	}

	@Override
	public void cancel() {
		// A request already in flight still completes, and its progress messages still reach the
		// handler; only the next step is skipped, and no message reports the cancel.
		isLoop = false;
	}

	/**
	 * Null before any upload and after a successful check.
	 */
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
}

package com.velranex.youtubeupload;

import java.util.HashMap;

/**
 * @Description: 上传视频接口
 */
public interface IYoutubeUploader {
	/**
	 *@Description: 上传视频
	 *@param params 必要参数
	 *@param uploadInfo 上传视频相关参数，包括文件名、标题等
	 *@param responseHandler 消息处理接口，用于处理上传过程中产生的消息，比如上传完成、上传失败、上传过程中进度更新等
	 */
	public void upload(HashMap<String,String> params,HashMap<String,String> uploadInfo,IUploadResponseHandler responseHandler);
	/**
	 *@Description: 取消上传
	 *@return 取消成功和失败
	 */
	public Boolean cancel();
}

/*
 * Uploads a recorded voice sign for the current user. UploadUserSingFile signs the user id and
 * recording length, fills the request params and passes them to UploadUserSignFile. That method
 * checks the audio file, posts it, and on success stores the returned sign URL in LoginUserSession
 * before telling the caller.
 */
package com.velnetix.yuai.net.utils;

import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.net.FileUpload;
import com.velnetix.yuai.net.HttpInterfaceUri;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.util.HashMap;
import java.util.Map;

public class SignUploadUtils {
	private static final String TAG = "SignUploadUtils" ;
	
	/**
	 *  用户签名上传
	 * @param recorderFileName
	 * @param recorderLength
	 * @param responseListener
	 */
	public static void UploadUserSingFile(final String recorderFileName, final int recorderLength, 
    		final ResponseListener responseListener){
	
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		long userID = LoginUserSession.getInstance().getUserId();
		// A session id of 0 falls back to the id saved through AppSharedData at registration, and
		// that id is both signed and sent.
		if(userID == 0 )
			userID = AppSharedData.getRegisterSaveUserid();
		
		// The signature covers the user id and the recording length as text, and the length param
		// below carries the same value.
		String Signature = AccountApi.getInstance().uploadUserSingSignature(timestamp, nonce,String.valueOf(userID),String.valueOf(recorderLength));
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		params.put("length", String.valueOf(recorderLength));
		params.put("id", String.valueOf(userID));
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_SET_SIGN);
		params.put("service", service);
		
		// This caller always passes true, so the 121 size limit is the one applied.
		UploadUserSignFile(true, recorderFileName, responseListener, params);

	}
	
	private static void UploadUserSignFile(final boolean isSign, final String recorderFileName, 
			final ResponseListener responseListener, Map<String, String> params){
		Map<String, String> fileParams = new HashMap<String, String>();
        
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderFileName);
		
		if(!isFileOk){
			responseListener.requestFailure(110, "录音文件不存在");
			return;
		}
		
		float recorderLenth = FileManager.fileSize(recorderFileName);
		
		// Sign uploads are rejected above 121, and other uploads above 100, in fileSize units; for
		// example, a size of 110 passes as a sign but fails the other branch.
		if(isSign){
			System.out.println(isFileOk+"文件大小:"+recorderLenth);
			if(recorderLenth > 121.0F){
				responseListener.requestFailure(110, "文件格式大小出错!");
				return;
			}
		}else{
			System.out.println(isFileOk+"文件大小:"+recorderLenth);
			if(recorderLenth > 100.0F){
				responseListener.requestFailure(110, "文件格式大小出错!");
				return;
			}
		}
		
		// The file part is the full path of the recording in the Audio folder.
		fileParams.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Audio, recorderFileName));
        
		String result  = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileParams);
		if(!StringUtils.stringEmpty(result)){
		    
			ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class, new ResponseListener() {
				
				@Override
				public void requestSuccess(Object reultBean) {
					JsonBasicsBean signBean = (JsonBasicsBean) reultBean;
					
				   // Data is turned into text only after the null check; a non-empty URL is saved
				   // together with the local file name.
				   if(signBean != null && signBean.data != null){
					   String signUrl = String.valueOf(signBean.data);
						if(!StringUtils.stringEmpty(signUrl)){
							LoginUserSession.getInstance().setUserSign(signUrl,recorderFileName);
						}
					}
					
					// The caller's success runs after the session update and also runs when data
					// is missing.
					responseListener.requestSuccess(reultBean);
				}
				
				@Override
				public void requestFailure(int responseCode, String failureValue) {
					responseListener.requestFailure(responseCode, failureValue);
				}
			});
		}
		else{
			responseListener.requestFailure(110, "Response result is empty!");
		}
	}

}

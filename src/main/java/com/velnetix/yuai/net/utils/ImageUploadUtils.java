/*
 * Builds signed multipart requests that upload one local picture together with account form
 * fields, for six operations: phone registration, third-party registration, identity-check photo,
 * profile completion, reporting a user, and album upload. Each method stamps the request with a
 * clock value and a random nonce, and asks AccountApi for a signature over the same field values
 * it then puts in the params map. It then checks that the local file exists and passes the size
 * limit, posts through FileUpload to ProcolApi's URL, and hands the response text to ResponseParse
 * with the bean type for that operation. The outcome and every early rejection reach the caller
 * only through the given ResponseListener, with code 110 for local failures, and nothing is kept
 * between calls.
 */
package com.velnetix.yuai.net.utils;

import android.util.Log;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.EncryptUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.json.JsonUpdateUserInfo;
import com.velnetix.yuai.json.JsonUploadPhotoResultBean;
import com.velnetix.yuai.net.FileUpload;
import com.velnetix.yuai.net.HttpInterfaceUri;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.tool.Phone;
import com.prirabex.voicegames.tool.Utilis;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.util.HashMap;
import java.util.Map;

public class ImageUploadUtils {
	   
	/**
	 * Used as the log tag for the size lines written before each upload.
	 */
	public static final String TAG = "HeadUploadUtils";
	
	
	/**
	 *  用户注册
	 * @param headFileName
	 * @param responseListener
	 */
	public static void UserRegisterUploadHeadFile(String headFileName,final ResponseListener responseListener,String mobile, 
			String nick,int  sex,String birth,String invitationcode){
		
		// The millisecond clock is cast to int, so only its low 32 bits remain; this one variable
		// feeds both the signature and the timestamp param, which keeps the two equal.
		int timestamp = (int) System.currentTimeMillis();
		// The nonce is likewise signed and sent from the same variable.
		int nonce = AppUtils.getRandomNumber();
		// The channel code is turned into text once, so the signed value and the channelId param
		// are the same string.
		String channelId = String.valueOf(StringUtils.getChannelCode());
		String ver = AppUtils.getApkVersion(AppContext.getInstance().getApplication());	
		//  设备平台标识,1--android
		int plat = 1;
		
		// Device identity in the form MAC#|IMEI#<imei>|IMSI#<imsi>|UDID#<device id>|, with the MAC
		// slot left empty.
		String UDID = "MAC#" + "|IMEI#" + Phone.GetImei()+ "|IMSI#" 
		+ Phone.GetImsi()+ "|UDID#" + Phone.DeviceId()+"|" ;
		try {
			// If encryption throws, the exception is only printed and UDID keeps the plain joined
			// string, which is then both signed and sent as uuid.
			UDID =  EncryptUtils.encrypt(UDID,"YOUR_AES_KEY_16B");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The nick is Base64-encoded once, and that encoded text goes both into the signature and
		// into the nick param, so the two match.
		String encodedNick = Utilis.Base64Encode(nick);
		// The signature covers timestamp, nonce, mobile, uuid, channel, version, platform, encoded
		// nick, sex, birth and invitation code in this order, so any new form field that must be
		// signed has to be added here as well as to params.
		String Signature = AccountApi.getInstance().registerByMobileSignature(timestamp, nonce, mobile, UDID,
				channelId, ver, plat, encodedNick, sex, birth,invitationcode);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_REGISTER_BY_MOBILE);
		params.put("service", service);
		params.put("mobile", mobile);
		params.put("uuid", UDID);
		params.put("channelId", channelId);
		params.put("ver", ver);
		params.put("plat", String.valueOf(plat));
		// The p field is sent but is not part of the signature.
		params.put("p", "android");
		params.put("nick", encodedNick);
		params.put("sex", String.valueOf(sex));
		params.put("birth", birth);
		params.put("invitationcode", invitationcode);
		// The file check comes after the params are built but before any network call, so a
		// missing file ends the method with code 110 and sends nothing.
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, headFileName);
		
		if(!isFileOk){
            responseListener.requestFailure(110, "请先选择头像");
			return;
		}
		
		float recorderLenth = FileManager.fileSize(headFileName);

        Log.i(TAG,isFileOk+"头像大小:"+recorderLenth);
	    // Any size above 61, in the units FileManager.fileSize returns, is rejected with code 110
	    // before upload; a size of exactly 61 passes.
	    if(recorderLenth > 61.0F){
	    	responseListener.requestFailure(110,"文件太小");
	    	return;
	    }
		
	    Map<String, String> fileParams = new HashMap<String, String>();
	    // The form part named file carries the full path of the picture inside the Image folder.
	    fileParams.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image, headFileName));

		// The calling thread waits here until formFileUpload returns the response text.
		String result  = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileParams);
		
		// An empty response is reported as failure 110 without parsing.
		if(!StringUtils.stringEmpty(result)){
			// The response is parsed into JsonOneSelfUserInfo, and the inner listener forwards
			// success and failure unchanged to the caller.
			ResponseParse.getInstance().parseJsonData(result, JsonOneSelfUserInfo.class, new ResponseListener() {

			    public void requestSuccess(Object reultBean) {
			     responseListener.requestSuccess(reultBean);
		          }

		          public void requestFailure(int responseCode,String failureValue) {
		        	 responseListener.requestFailure(responseCode, failureValue);
		          }
			});
		}
		else{
            responseListener.requestFailure(110, "Response result is empty!");
		}
	 }
	
	
	
	
	/**
	 *  用户第三方注册
	 * @param headFileName
	 * @param responseListener
	 */
	public static void UserRegisterUploadHeadFileByThird(String headFileName,final ResponseListener responseListener,String openID,int type,
			String nick,int  sex,String birth,String invitationcode){
		
		// Same flow as phone registration, but the account is identified by openID and type
		// instead of a mobile number.
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		String channelId =String.valueOf(StringUtils.getChannelCode());
		String ver = AppUtils.getApkVersion(AppContext.getInstance().getApplication());	
	    //  设备平台标识,1--android
		int plat = 1;	
		
		String UDID = "MAC#" + "|IMEI#" + Phone.GetImei()+ "|IMSI#" 
		+ Phone.GetImsi()+ "|UDID#" + Phone.DeviceId()+"|" ;
		try {
			UDID =  EncryptUtils.encrypt(UDID,"YOUR_AES_KEY_16B");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String encodedNick = Utilis.Base64Encode(nick);
		
		// registerByThirdSignature takes openID and type where the phone version takes mobile; the
		// other signed values and their order are the same.
		String Signature = AccountApi.getInstance().registerByThirdSignature(timestamp, nonce, openID, 
				type, UDID, channelId, ver, plat, encodedNick, sex, birth,invitationcode);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_GEGISTER_THIRD);
		params.put("service", service);
		// openId and type replace the mobile param; the rest of the form matches phone
		// registration.
		params.put("openId", openID);
		params.put("type", String.valueOf(type));
		params.put("uuid", UDID);
		params.put("channelId", channelId);
		params.put("ver", ver);
		params.put("plat", String.valueOf(plat));
		params.put("p", "android");
		params.put("nick", encodedNick);
		params.put("sex", String.valueOf(sex));
		params.put("birth", birth);
		params.put("invitationcode", invitationcode);
		
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, headFileName);
		
		if(!isFileOk){
			  responseListener.requestFailure(110, "请先选择头像");
				return;
		}
		
		float recorderLenth = FileManager.fileSize(headFileName);

        Log.i(TAG,isFileOk+"头像大小:"+recorderLenth);
	    if(recorderLenth > 61.0F){
	    	 responseListener.requestFailure(110,"文件太小");
	    	return;
	    }
	    Map<String, String> fileParams = new HashMap<String, String>();
	    fileParams.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image, headFileName));

		String result  = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileParams);
		
		if(!StringUtils.stringEmpty(result)){
			// Third-party registration returns the same JsonOneSelfUserInfo bean as phone
			// registration.
			ResponseParse.getInstance().parseJsonData(result, JsonOneSelfUserInfo.class, new ResponseListener() {

			    public void requestSuccess(Object reultBean) {
			     responseListener.requestSuccess(reultBean);
		          }

		          public void requestFailure(int responseCode,String failureValue) {
		        	  responseListener.requestFailure(responseCode, failureValue);
		          }
			});
		}
		else{
		   responseListener.requestFailure(110, "Response result is empty!");
		}
	 }
	
	
	//-------------------------------------------------------------------------------
	/**
	 *  用户认证上传照片
	 * @param fileName
	 * @param responseListener
	 */
	public static void UserUploadAuthHeadFile(String fileName,final ResponseListener responseListener){
		// Only timestamp, nonce and the session user id are signed for the identity-check photo.
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		
		// The user id comes from the current login session and is sent as id.
		String  userID= String.valueOf(LoginUserSession.getInstance().getUserId());
		
		String Signature = AccountApi.getInstance().authHeadUploadSignature(timestamp, nonce, userID);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.USER_AUTH);
		params.put("service", service);
		params.put("id", userID);
		
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, fileName);
		
		if(!isFileOk){
			// A missing file here is reported with its own message, and nothing is uploaded.
			responseListener.requestFailure(110, "没有头像");
		return;
		}
		
		float recorderLenth = FileManager.fileSize(fileName);

        Log.i(TAG,isFileOk+"头像大小:"+recorderLenth);
	    if(recorderLenth > 61.0F){
	    	responseListener.requestFailure(110,"文件太小");
	    	return;
	    }
		
        Map<String, String> fileParams = new HashMap<String, String>();
        fileParams.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image, fileName));

        String result  = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileParams);

        if(!StringUtils.stringEmpty(result)){	

        	// The reply is parsed into the plain JsonBasicsBean.
        	ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class, new ResponseListener() {

            		public void requestSuccess(Object reultBean) {
            		 responseListener.requestSuccess(reultBean);
            		}

            		public void requestFailure(int responseCode,String failureValue) {
            		 responseListener.requestFailure(responseCode, failureValue);
                  	}

            	});
        }else{
             responseListener.requestFailure(110, "Response result is empty!");
        }
	}
	
	
	//-------------------------------------------------------------------------------
	/**
	 *  完善个人资料
	 * @param headImageName
	 * @param responseListener
	 */
	public static void PerfectUserInfoUpdateSubmitImpl(String headImageName,final ResponseListener responseListener,
			String nickText , String birthdayText, String signText , String hometownText,
			String jobText, String hobbiesText ){
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		 
		  String  userID= String.valueOf(LoginUserSession.getInstance().getUserId());
		  // Nick, sign text, hobbies and hometown are Base64-encoded, while birthday and job are
		  // signed and sent exactly as given.
		  String encodedNick = Utilis.Base64Encode(nickText);
	      String encodedSign = Utilis.Base64Encode(signText);
	      String encodedHobbies = Utilis.Base64Encode(hobbiesText);
	      String encodedHometown = Utilis.Base64Encode(hometownText);
			System.out.println("------- hometownText="+encodedHometown);
		  // The signed fields are user id, encoded nick, birthday, encoded sign, encoded hometown,
		  // job and encoded hobbies, in that order, and the params below carry those same values.
		  String Signature = AccountApi.getInstance().perfectUserInfoSignature(timestamp, nonce
	    		, userID, encodedNick, birthdayText, encodedSign,encodedHometown, jobText, encodedHobbies);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.SUBMIT_USER_INFO_HEAD);
		params.put("service", service);
		params.put("id", userID);
		params.put("nickname", encodedNick);
		params.put("birthday", birthdayText);
		params.put("signtext", encodedSign);
		params.put("hometown", encodedHometown);
		params.put("job", jobText);
		// As in registration, p is sent without being signed.
		params.put("p","android");
		params.put("hobbies", encodedHobbies);
		
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, headImageName);
		
		if(!isFileOk){
			  responseListener.requestFailure(110, "请先选择头像");
				return;
		}
		
		float recorderLenth = FileManager.fileSize(headImageName);

        Log.i(TAG,isFileOk+"头像大小:"+recorderLenth);
	    if(recorderLenth > 61.0F){
	    	 responseListener.requestFailure(110,"文件太小");
	    	return;
	    }
	    Map<String, String> fileParams = new HashMap<String, String>();
	    fileParams.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image, headImageName));

		String result  = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileParams);
		
		if(!StringUtils.stringEmpty(result)){
			// Profile completion parses into JsonUpdateUserInfo.
			ResponseParse.getInstance().parseJsonData(result, JsonUpdateUserInfo.class, new ResponseListener() {

			    public void requestSuccess(Object reultBean) {
			     responseListener.requestSuccess(reultBean);
		          }

		          public void requestFailure(int responseCode,String failureValue) {
		        	  responseListener.requestFailure(responseCode, failureValue);
		          }
			});
		}
		else{
		   responseListener.requestFailure(110, "Response result is empty!");
		}
	 }
	
	//-------------------------------------------------------------------------------
	/**
	 * 用户上传举报照片
	 * @param fileName
	 * @param responseListener
	 */
	public static void UserReportUploadHeadFile(String fileName,final ResponseListener responseListener,
			int type, long userID , long fid , String content){
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		 
		  // The id param is the logged-in user, while userID and fid are taken from the caller as
		  // given.
		  String  ownerID= String.valueOf(LoginUserSession.getInstance().getUserId());
		  
		  // Only the report content is Base64-encoded; type, ids and fid are sent as decimal text.
		  String encodedContent = Utilis.Base64Encode(content);

		  // Every id is turned into text before signing, and the same String.valueOf forms are put
		  // into params.
		  String Signature = AccountApi.getInstance().userReportUploadSignature(timestamp, nonce
	    		, String.valueOf(type), ownerID, String.valueOf(userID) , String.valueOf(fid) , encodedContent);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.FRIEND_REPORT);
		params.put("service", service);
		params.put("type", String.valueOf(type));
		params.put("id", ownerID);
		params.put("userID", String.valueOf(userID));
		params.put("fid", String.valueOf(fid));
		params.put("content", encodedContent);
		params.put("p","android");
		
		// The file map starts empty and gets a file only in the type 1 branch below.
		Map<String, String> fileParams = new HashMap<String, String>();
		
		// Only type 1 with a non-empty file name checks and attaches a picture; for example, type
		// 2, or type 1 with an empty name, posts the form with no file part.
		if(type==1){
			if(!StringUtils.stringEmpty(fileName)){
				boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Image, fileName);
				
				if(!isFileOk){
					  responseListener.requestFailure(110, "请先选择图片");
						return;
				}
				
				float recorderLenth = FileManager.fileSize(fileName);

		        Log.i(TAG,isFileOk+"头像大小:"+recorderLenth);
			    if(recorderLenth > 61.0F){
			    	 responseListener.requestFailure(110,"文件太小");
			    	return;
			    }
			    
			    fileParams.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image, fileName));
		   }
		}	

		// A report can therefore be posted with an empty file map.
		String result  = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileParams);
		
		if(!StringUtils.stringEmpty(result)){
			ResponseParse.getInstance().parseJsonData(result, JsonBasicsBean.class, new ResponseListener() {

			    public void requestSuccess(Object reultBean) {
				 responseListener.requestSuccess(reultBean);	 
		          }

		          public void requestFailure(int responseCode,String failureValue) {
		        	  responseListener.requestFailure(responseCode, failureValue);
		          }
			});
		}else{
		   responseListener.requestFailure(110, "Response result is empty!");
		}
	 }
	
	
	//-------------------------------------------------------------------------------
	/**
	 *  用户上传相册照片
	 * @param fileName
	 * @param responseListener
	 */
	public static void UserUploadImageImpl(String fileName,final ResponseListener responseListener,int lock){
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		
		String  ownerID= String.valueOf(LoginUserSession.getInstance().getUserId());
		
		// The album signature covers the session user id and the lock flag.
		String Signature = AccountApi.getInstance().userUploadThumbSignature(timestamp, nonce, ownerID, String.valueOf(lock));
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.USER_UPLOAD_IMAGE);
		params.put("service", service);
		// The id param reads the session user again; it is the same source as ownerID, which was
		// signed.
		params.put("id", String.valueOf(LoginUserSession.getInstance().getUserId()));
		params.put("lock", String.valueOf(lock));
		
		// Album pictures are checked and located in the Album folder, unlike the other methods
		// here, which use the Image folder.
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Album, fileName);
		
		if(!isFileOk){
			responseListener.requestFailure(110, "请先选择头像");
			return;
		}
		
		float recorderLenth = FileManager.fileSize(fileName);

        Log.i(TAG,isFileOk+"头像大小:"+recorderLenth);
	    if(recorderLenth > 61.0F){
	    	 responseListener.requestFailure(110,"文件太小");
	    	return;
	    }
		
        Map<String, String> fileParams = new HashMap<String, String>();
        // The path uses the same Album folder as the existence check, so both refer to one file.
        fileParams.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Album, fileName));

        String result  = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileParams);

        if(!StringUtils.stringEmpty(result)){	

        	// The reply is parsed into JsonUploadPhotoResultBean.
        	ResponseParse.getInstance().parseJsonData(result, JsonUploadPhotoResultBean.class, new ResponseListener() {

            		public void requestSuccess(Object reultBean) {
            		 responseListener.requestSuccess(reultBean);
            		}

            		public void requestFailure(int responseCode,String failureValue) {
            		 responseListener.requestFailure(responseCode, failureValue);
                  	}

            	});
        }else{
             responseListener.requestFailure(110, "Response result is empty!");
        }
	}
	
	
}

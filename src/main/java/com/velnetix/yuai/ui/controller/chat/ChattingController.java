/*
 * Uploads chat voice recordings and images to the server, and updates a user's block state,
 * reporting each outcome back to a ChattingActivity. Each public action first checks network
 * availability, then hands the work to asynCall in a BaseRunnable; every outcome is posted as a
 * Message to mHandler, whose callback calls the matching activity method. Voice and image uploads
 * share sendMessageUploadFile, which builds signed form parameters, and UploadUserSingFile, which
 * posts the file and parses the reply into a type-specific bean. initUIHandler must run before any
 * public action, because all of them post to mHandler.
 */
package com.velnetix.yuai.ui.controller.chat;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonUploadImageResultBean;
import com.velnetix.yuai.json.JsonUploadRecorderResultBean;
import com.velnetix.yuai.net.FileUpload;
import com.velnetix.yuai.net.HttpInterfaceUri;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller that ties the chat screen to the upload and account web APIs.
 */
public class ChattingController extends BaseController{

	/**
	 * These six what-codes are the only ones handleMessage recognises, and each maps to exactly
	 * one activity callback.
	 */
	private static final  int SEND_MESSAGE_SUCCESS = 1; //发送语音成功消息
	private static final  int SEND_MESSAGE_FAILURE = 2; //发送语音失败消息
	private static final  int SEND_IMAGE_MESSAGE_SUCCESS = 3; //发送图片成功消息
	private static final  int SEND_IMAGE_MESSAGE_FAILURE = 4; //发送图片失败消息
	
	private static final  int BLOCK_USER_SUCCESS = 5; //屏蔽成功消息
	private static final  int BLOCK_USER_FAILURE = 6; //屏蔽失败消息
	
	/**
	 * Set only through setBaseActivity, and every handler case calls into it.
	 */
	private ChattingActivity lookCommunityActivity;
	/**
	 * Stays null until initUIHandler runs, so an action started before that throws on its first
	 * post.
	 */
	private Handler mHandler;

	public ChattingController(BaseActivity baseActivity) {
		super(baseActivity);
	}
	
	@Override
	public BaseActivity getActivity() {
		return this.lookCommunityActivity;
	}
	
	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		// The cast requires the activity passed in to be a ChattingActivity.
		this.lookCommunityActivity = (ChattingActivity) baseActivity;
		
	}
	
	@Override
	public void initUIHandler() {
		// The Callback form handles each message without subclassing Handler, and the
		// no-argument-looper constructor binds it to the looper of the thread calling
		// initUIHandler.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_MESSAGE_SUCCESS: //发送语音文件并成功
					// On voice success obj is the whole upload bean, not just the URL, because the
					// activity also needs the recording length stored on it.
					if (msg.obj != null) {
						JsonUploadRecorderResultBean uploadResult = (JsonUploadRecorderResultBean) msg.obj;
						if (uploadResult != null && uploadResult.data != null && !StringUtils.stringEmpty(uploadResult.data)) {
							String url = uploadResult.data; //网络路径
							// recorderLenth is a float filled in by UploadUserSingFile, so any
							// fraction is truncated here, for example 12.7 becomes 12.
							int recorderLenth = (int) uploadResult.recorderLenth;
							lookCommunityActivity.sendRecoredMessage(url,recorderLenth);
						}
					}
					break;
				case SEND_MESSAGE_FAILURE: //发送语音文件失败
					if (msg.obj != null) {
						// On voice failure obj carries the local recording file name, so the
						// activity can tell which pending message failed.
						String recorderFileName = String.valueOf(msg.obj);
						lookCommunityActivity.sendRecoredMessageFailure(recorderFileName);
					}
					
					break;
					
				case SEND_IMAGE_MESSAGE_SUCCESS: //发送图片成功消息
					if (msg.obj != null) {
						// On image success obj is the network URL string, and an empty URL is
						// dropped without any callback.
						String uploadNetUrl = String.valueOf(msg.obj);
						if (!StringUtils.stringEmpty(uploadNetUrl)) {
							lookCommunityActivity.sendImageMessage(uploadNetUrl);
						}
					}
					
					break;
					
				case SEND_IMAGE_MESSAGE_FAILURE: //发送图片失败消息
					if (msg.obj != null) {
						String recorderFileName = String.valueOf(msg.obj);
						lookCommunityActivity.sendImageMessageFailure(recorderFileName);
					}
					
					break;
					
				case BLOCK_USER_SUCCESS: //屏蔽成功消息
					lookCommunityActivity.updateLockStateSuccess();
					break;
					
				case BLOCK_USER_FAILURE: //屏蔽失败消息
					// The offline path uses sendEmptyMessage, so obj is null and the activity
					// receives a null reason; a server rejection supplies failureStr instead.
					String msgStr = null;
					if (msg.obj != null) {
						msgStr = String.valueOf(msg.obj);
					}
					lookCommunityActivity.updateLockStateFailure(msgStr);
					
					break;
					
				}
				return true;
			}
		});

	}
	
	/** 屏蔽用户/开启用户更新操作 */
	public void updateUserBolck(final long userID,final int fllowState) {
		// The offline case fails immediately, and no request is scheduled.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
			return;
		}
		
		asynCall(new BaseRunnable() { //获取服务器信息
			protected void onRunning() {
				// The raw reply is parsed only for basic success or failure, and the parsed bean
				// is attached to the success message but never read by the handler.
				String requestResult = AccountApi.getInstance().getUpdateUserLock(userID, fllowState);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
						
						@Override
						public void requestSuccess(Object result) {
							Message msg = new Message();
							msg.what = BLOCK_USER_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
						
						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = BLOCK_USER_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});

			}

			@Override
			protected void onException(Exception ex) {
				mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
			}
		});
	}
	
	/** 上传聊天图片到服务器 */
	public synchronized void sendImageMessage(final String imageLocalPath) {
		// Offline failure returns the same local path that every later failure returns, so the
		// activity can match it the same way.
		if (!NetworkUtils.isNetworkAvailable()) {
			Message msg = new Message();
			msg.what = SEND_IMAGE_MESSAGE_FAILURE;
			msg.obj = imageLocalPath;
			mHandler.sendMessage(msg);
			return;
		}
		
		asynCall(new BaseRunnable() { //获取服务器信息
			@SuppressWarnings("rawtypes")
			@Override
			protected void onRunning() {
				// Images are uploaded from the Temp directory, which selects type "1" and the
				// image result bean downstream.
				sendMessageUploadFile(imageLocalPath, FileManager.FileType.Temp, new ResponseListener() { // 进行图片上传处理
					@Override
					public void requestSuccess(Object result) { // 上传資源成功
						// 重命名图片名称
						String recordNetUrl = null;
						if (result != null) {
							JsonUploadImageResultBean uploadResult = (JsonUploadImageResultBean) result;
							if (uploadResult != null && !StringUtils.stringEmpty(uploadResult.data)) {
								recordNetUrl = uploadResult.data; // 网络返回路径
								// The server's URL supplies the final file name; the temp file is
								// renamed to it and then moved from Temp to Image, so later
								// lookups by that name find it in Image.
								String netSignFileName = NetworkUtils.getNetUrlNameBy(recordNetUrl);
								// 新文件名 重命名
								// 从临时目录移动文件到图片目录
								FileManager.renameFile(FileType.Temp, imageLocalPath, netSignFileName);
								String sourcePath = FileManager.getInitModelFullDir(FileType.Temp, netSignFileName);
								String desPath = FileManager.getInitModelFullDir(FileType.Image, netSignFileName);
								FileManager.MoveFile(sourcePath, desPath, true);
							}
						}

						// Success is reported only when a non-empty URL came back; a parsed but
						// empty reply is treated as a failure carrying the local path.
						if (!StringUtils.stringEmpty(recordNetUrl)) {
							Message msg = new Message();
							msg.what = SEND_IMAGE_MESSAGE_SUCCESS;
							msg.obj = recordNetUrl;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = SEND_IMAGE_MESSAGE_FAILURE;
							msg.obj = imageLocalPath;
							mHandler.sendMessage(msg);
						}

					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {

						Message msg = new Message();
						msg.what = SEND_IMAGE_MESSAGE_FAILURE;
						msg.obj = imageLocalPath;
						mHandler.sendMessage(msg);

					}
				});

			}

			@Override
			protected void onException(Exception ex) {
				Message msg = new Message();
				msg.what = SEND_IMAGE_MESSAGE_FAILURE;
				msg.obj = imageLocalPath;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/* 上传语音到服务器 */
	public synchronized void sendRecorderMessageUpload(final String recorderFileName) {
		// Same offline short-circuit as for images, using the voice failure code and the recording
		// file name.
		if (!NetworkUtils.isNetworkAvailable()) {
			Message msg = new Message();
			msg.what = SEND_MESSAGE_FAILURE;
			msg.obj = recorderFileName;
			mHandler.sendMessage(msg);
			return;
		}

		asynCall(new BaseRunnable() { // 获取服务器信息
			@SuppressWarnings("rawtypes")
			@Override
			protected void onRunning() {
				// Audio files are uploaded from the Audio directory and renamed in place there,
				// with no move.
				sendMessageUploadFile(recorderFileName, FileManager.FileType.Audio, new ResponseListener() { // 进行语音上传处理
					@Override
					public void requestSuccess(Object result) { // 上传資源成功
						// 重命名语音名称
						boolean hasNetUrl = false;
						if (result != null) {
							 // 网络返回路径
							JsonUploadRecorderResultBean uploadResult = (JsonUploadRecorderResultBean) result;
							if (uploadResult != null && uploadResult.data != null && !StringUtils.stringEmpty(uploadResult.data)) {
								String recordNetUrl = uploadResult.data; // 网络返回路径
								// The file is renamed to the last part of the returned URL, so the
								// local copy and the remote copy share one name.
								String netSignFileName = NetworkUtils.getNetUrlNameBy(recordNetUrl);
								// 新文件名 重命名
								FileManager.renameFile(FileType.Audio, recorderFileName, netSignFileName);
								hasNetUrl = true;
							}
						}
			
						
						// Audio success is posted only when a network URL was obtained;
						// otherwise the local file name goes back as a failure.
						Message msg = new Message();
						msg.what = hasNetUrl ? SEND_MESSAGE_SUCCESS : SEND_MESSAGE_FAILURE;
						msg.obj = hasNetUrl ? result : recorderFileName;
						mHandler.sendMessage(msg);

					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {

						Message msg = new Message();
						msg.what = SEND_MESSAGE_FAILURE;
						msg.obj = recorderFileName;
						mHandler.sendMessage(msg);

					}
				});

			}

			@Override
			protected void onException(Exception ex) {
				Message msg = new Message();
				msg.what = SEND_MESSAGE_FAILURE;
				msg.obj = recorderFileName;
				mHandler.sendMessage(msg);
			}
		});

	}
	
	/* 上传文件资源到服务器 */
	public void sendMessageUploadFile(String uploadFileName,FileManager.FileType fileType,final ResponseListener responseListener) {
		// timestamp and nonce are passed both to the signature call and, as strings, to the form
		// fields, so both sides sign the same values.
		int timestamp = (int) System.currentTimeMillis();
		int nonce = AppUtils.getRandomNumber();
		long userID = LoginUserSession.getInstance().getUserId();
		// A zero session id means no logged-in session id is available, so the id saved at
		// registration is used for the signature and the id field.
		if (userID == 0l) {
			userID = AppSharedData.getRegisterSaveUserid();
		}
		
		String type = "";
		// Audio sends type "0" and Temp sends "1"; any other FileType keeps the empty string.
		if (fileType == FileType.Audio) {
			type = "0";
		}else if (fileType == FileType.Temp) { 
			type = "1"; //1 是临时文件接口
		}
		
		// The signature is computed from the same timestamp, nonce, user id and type placed in
		// params below.
		String Signature = AccountApi.getInstance().sendMessageUploadFileSignature(timestamp, nonce, String.valueOf(userID),type);
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("signature", Signature);
		String service = HttpInterfaceUri.getHttpInterfraceService(HttpInterfaceUri.SEND_MESSAGE_RESPONSE_URL);
		params.put("service", service);
		params.put("id", String.valueOf(userID));
		params.put("type", type);
		
		// The listener passed in is called synchronously from the upload step, on the thread that
		// called this method.
		UploadUserSingFile(uploadFileName, fileType, responseListener, params);

	}
		
	/** 上传签名文件*/
	private void UploadUserSingFile(final String uploadFileName,FileManager.FileType fileType,final ResponseListener responseListener,Map<String, String> params) {
	
		Map<String, String> fileMap = new HashMap<String, String>();
		boolean isFileOk = FileManager.checkFileIsExists(fileType, uploadFileName);
		float recorderLenth = FileManager.fileSize(uploadFileName);
		System.out.println(isFileOk+"文件大小:"+recorderLenth);
		// A fileSize result above 61 is rejected with code 110 before any network request is made.
		if (recorderLenth > 61) {
			responseListener.requestFailure(110, "文件格式大小出错!");
			return;
		}
		
		// The form field "file" gets the full path built from the file type's directory and the
		// name.
		fileMap.put("file", FileManager.getInitModelFullDir(fileType, uploadFileName));
		// formFileUpload returns the raw response body, and an empty body is reported below as
		// failure code 110.
		String uploadResult = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, fileMap);
		if (!StringUtils.stringEmpty(uploadResult)) { // 上传文件
			Class className = null;
			// The parse target depends on the file type: Temp maps to the image bean and Audio to
			// the recorder bean, and any other type leaves className null.
			switch (fileType) { // 根据文件类型选择解析类
			case Temp:
				className = JsonUploadImageResultBean.class;
				break;
				
			case Audio:
				className = JsonUploadRecorderResultBean.class;
				break;

			default:
				break;
			}
			
			ResponseParse.getInstance().parseJsonData(uploadResult, className, new ResponseListener() {
				@Override
				public void requestSuccess(Object result) {
					// The parsed bean's runtime type chooses the branch; a result of any other
					// type reaches neither of the caller's callbacks.
					if (result instanceof JsonUploadRecorderResultBean) {
						JsonUploadRecorderResultBean resultBean = (JsonUploadRecorderResultBean) result;
							//判断是否正常返回
							if (resultBean != null && resultBean.data != null) {
								//此次返回数据成功
								resultBean.recorderLenth = FileManager.fileSize(uploadFileName);
							}
							// The recorder bean is forwarded even when data is null, and only a
							// bean with data gets recorderLenth filled from the file size.
							responseListener.requestSuccess(resultBean);
						}
						
						if (result instanceof JsonUploadImageResultBean) {
							JsonUploadImageResultBean resultBean = (JsonUploadImageResultBean) result;
							responseListener.requestSuccess(resultBean);
						}
					}

				@Override
				public void requestFailure(int errorCode, String failureStr) {
					// Parse failures pass the server's code and message through unchanged.
					responseListener.requestFailure(errorCode, failureStr);
				}
			});

		}else {
			// Code 110 is shared with the size rejection above, so callers cannot tell these two
			// failures apart by code.
			responseListener.requestFailure(110, "Response result is empty!");
		}

	}

}

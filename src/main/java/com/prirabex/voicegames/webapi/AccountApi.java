/*
 * Builds account, profile, social, gift and upload-signature requests for the app and hands each
 * one to a native method that returns a String. Most public methods resolve an endpoint address
 * from an HttpInterfaceUri code, and many add the logged-in user's id from LoginUserSession before
 * delegating to the matching private native method. The two login paths also build an encrypted
 * device descriptor and attach the channel code, app version and platform 1. The signature helpers
 * resolve no endpoint and read no session; they pass their arguments straight through.
 */
package com.prirabex.voicegames.webapi;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.EncryptUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.net.HttpInterfaceUri;
import com.velnetix.yuai.net.utils.MyCrptyUtils;
import com.velnetix.yuai.tool.Phone;
import com.prirabex.voicegames.tool.Utilis;

/**
 * No fields hold request state, so each call depends only on its arguments and on the session,
 * device and app values it reads at call time.
 */
public class AccountApi {

	public static final String TAG = "AccountApi";

	/**
	 * Returns the single instance held by AccountJNIHolder. That holder class is initialized, and
	 * the instance built, on the first call.
	 */
	public static AccountApi getInstance() {
		return AccountJNIHolder.INSTANCE;
	}

	/**
	 * No Java wrapper resolves an endpoint for this call, so callers must pass the full endpoint
	 * address themselves.
	 */
	public native String GetPPCoins(String uri);

	/**
	 * The mobile number is sent as given. No format, empty or null check happens on the Java side.
	 */
	public String getRegistrationCode(String mobileNum) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_REG_GET_CODE);

		return GetRegistrationCode(uri, mobileNum);
	}

	public String getRetrievePasswordCode(String mobileNum) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_GETPASS_CODE);
		return GetRetrievePasswordCode(uri, mobileNum);
	}

	public String checkCode(String mobile, String code) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_CHECKCODE);
		return CheckCode(uri, mobile, code);
	}

	/**
	 * The new password is MD5-hashed by MyCrptyUtils before it is passed on, so native code only
	 * receives the digest. The verification code goes unchanged.
	 */
	public String resetPassword(String mobile, String password, String code) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_RESET_PASS);
		return ResetPassword(uri, mobile, MyCrptyUtils.MD5(password), code);
	}

	public String userLogin(String mobile, String password) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_LOGIN);
		// Builds a pipe-separated device descriptor with an empty MAC field, then IMEI, IMSI and
		// device id. For example, IMEI 123, IMSI 456 and device id 789 give
		// MAC#|IMEI#123|IMSI#456|UDID#789|.
		String udid = "MAC#|IMEI#" + Phone.GetImei() + "|" + "IMSI#"
				+ Phone.GetImsi() + "|" + "UDID#" + Phone.DeviceId() + "|";
		try {
			// If encryption throws, the exception is only printed, and the unencrypted descriptor
			// from the step above is sent instead.
			udid = EncryptUtils.encrypt(udid, "AES_KEY_16_CHARS");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The version is read from the running application's package. plat is fixed at 1 for every
		// login.
		String ver = AppUtils.getApkVersion(AppContext.getInstance()
				.getApplication());
		int plat = 1;
		// Arguments follow the native signature's types: the int channel code comes before the
		// String app version. The password goes out only as its MD5 digest.
		return UserLogin(uri, mobile, MyCrptyUtils.MD5(password), udid, StringUtils.getChannelCode(),
				ver, plat);
	}

	public String checkThirdRegister(int type, String uid3rd) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_CHECK_THIRD_REGISTER);
		return CheckThirdRegister(uri, type, uid3rd);
	}

	/**
	 * Uses the same device descriptor, version and platform steps as userLogin. The third-party
	 * openID and login type take the place of mobile and password, so no hash is computed.
	 */
	public String loginThird(String openID, int loginType) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_LOGIN_THIRD);
		String udid = "MAC#|IMEI#" + Phone.GetImei() + "|" + "IMSI#"
				+ Phone.GetImsi() + "|" + "UDID#" + Phone.DeviceId() + "|";
		try {
			udid = EncryptUtils.encrypt(udid, "AES_KEY_16_CHARS");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String ver = AppUtils.getApkVersion(AppContext.getInstance()
				.getApplication());
		int plat = 1;
		return LoginThird(uri, openID, loginType, udid, StringUtils.getChannelCode(), ver, plat);
	}

	/**
	 * sortKey is forwarded as the paging position. The page size is fixed at 20, as in the other
	 * list wrappers here.
	 */
	public String getOnlineUserList(long sortKey, int sex, int chargeServer) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GET_ONLINE_USERLIST);
		// The id is read from the session at call time. A call made before login sends whatever id
		// the session holds then.
		long ownerid = LoginUserSession.getInstance().getUserId();
		int pageNumber = 20;
		return GetOnlineUserList(uri, ownerid, sortKey, pageNumber, sex,
				chargeServer);
	}

	/**
	 * type is forwarded unchanged as the native method's last argument, after the fixed page size
	 * of 20.
	 */
	public String getFansFollowUserList(long sortKey, int type) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GET_FOLLOW_FANS_FENGSI);
		long ownerid = LoginUserSession.getInstance().getUserId();
		int pageNumber = 20;
		return GetConcernFollowUserList(uri, ownerid, sortKey, pageNumber, type);
	}

	public String getLookUserInfo(long userid) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.LOOK_USERINFO);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The request type is the fixed string "1" for every lookup. ownerid is the logged-in user
		// and userid is the requested one.
		String type = "1";
		return GetLookUserInfo(uri, ownerid, userid, type);
	}

	/**
	 * Unlike the other list calls, this one sends no user id, only sortKey, type and the page size
	 * of 20.
	 */
	public String getRankListByType(long sortKey, int type) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GET_RANKLIST);
		int pageNumber = 20;
		return GetRankList(uri, sortKey, type, pageNumber);
	}

	/**
	 * The six profile text fields are sent exactly as given, after the logged-in user's id. No
	 * encoding is applied, unlike in feedBack.
	 */
	public String updateUserInfoSubmit(String userNickname, String userbirthday,
			String usersigntext, String userhometown, String userjob,
			String userhobbies) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.SUBMIT_USER_INFO_HEAD);
		long userID = LoginUserSession.getInstance().getUserId();
		return UpdateUserInfo(uri, userID, userNickname, userbirthday,
				usersigntext, userhometown, userjob, userhobbies);
	}

	public String getUpdateFollowState(long userid, int type) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_FOLLOW_UPDATE);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The int type becomes its decimal string, for example 1 becomes "1", because the native
		// method takes the state as a String.
		return UpdateFollowState(uri, ownerid, userid, String.valueOf(type));
	}

	public String getUpdateUserLock(long userid, int type) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_LOCK);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// The block state is converted the same way, int to decimal string, before delegating.
		return UpdateBlockState(uri, ownerid, userid, String.valueOf(type));
	}

	public String getUserGoldHistoryList(long sortKey) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GOLD_HISTORY_LIST);
		int pageNumber = 20;
		long ownerid = LoginUserSession.getInstance().getUserId();
		return GetGoldHistoryList(uri, ownerid, sortKey, pageNumber);
	}

	public String getAccessHistoryListByType(long sortKey, int type) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GET_ACCES_HISTORY_LIST);
		int pageNumber = 20;
		long userID = LoginUserSession.getInstance().getUserId();
		return GetAccesHistoryList(uri, userID, sortKey, type, pageNumber);
	}

	/**
	 * Only the logged-in user's id is sent, with no sort key or page size.
	 */
	public String getAccesHistoryCount() {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GET_ACCES_HISTORY_COUNT);
		long userID = LoginUserSession.getInstance().getUserId();
		return GetAccesHistoryCount(uri, userID);
	}

	/**
	 * Unlike most wrappers, the owner id comes from the caller rather than from the session.
	 */
	public String feedBack(long ownerid, String feedBackSubject,
			String contactInfo) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.ACCOUNT_FEED_BACK);
		// Subject and contact are Base64-encoded first, and trim then acts on the encoded output.
		// Spaces inside the user's text therefore survive inside the encoded value.
		String subject = Utilis.Base64Encode(feedBackSubject);
		String xcontact = Utilis.Base64Encode(contactInfo);
		return FeedBack(uri, ownerid, subject.trim(), xcontact.trim());
	}

	public String getUserBlackList(long sortKey) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GET_BLACK_LIST);
		int pageNumber = 20;
		long ownerid = LoginUserSession.getInstance().getUserId();
		return GetBlackList(uri, ownerid, sortKey, pageNumber);
	}

	public String userNewMessageSetting(String stateStr) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_NEW_MESSAGE_SETTING);
		long userID = LoginUserSession.getInstance().getUserId();
		return NewMessageStateSetting(uri, userID, stateStr);
	}

	/**
	 * per is sent as an int here. The new-message and VIP settings take their state as a String
	 * instead.
	 */
	public String userDndstdSetting(int per) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_DNDST_SETTING);
		long userID = LoginUserSession.getInstance().getUserId();
		return DndstdStateSetting(uri, userID, per);
	}

	public String userVipSetting(String vipPreStr) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_VIP_SETTING);
		long userID = LoginUserSession.getInstance().getUserId();
		return VIPPrivatySetting(uri, userID, vipPreStr);
	}

	/**
	 * The user id is passed as a String, and no session id is attached.
	 */
	public String checkUserExist(String userID) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.CHECK_USER_EXIST);
		return CheckUserExist(uri, userID);
	}

	/**
	 * mid is an int, while the other image calls in this class take long image ids.
	 */
	public String deleteAlumbImage(int mid) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_DELETE_IMAGE);
		long userID = LoginUserSession.getInstance().getUserId();
		return DeleteImage(uri, userID, mid);
	}

	public String getInitializeList() {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GET_INITIALIZE_LIST);
		// The list always starts from sort key 0, and the caller has no paging parameter.
		return InitializeList(uri, 0);
	}

	public String sendUserPresent(long targetid, long giftid, int count) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_PRESENT);
		long ownerid = LoginUserSession.getInstance().getUserId();
		// count is forwarded as the native sendcount without any check. Zero or negative values
		// reach native code unchanged.
		return UserPresent(uri, ownerid, targetid, giftid, count);
	}

	public String userImageView(long imageID) {
		long ownerid = LoginUserSession.getInstance().getUserId();
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.IMAGE_VIEW);
		return ImageView(uri, ownerid, imageID);
	}

	/**
	 * type is a long here and goes to the native imagetype parameter. The logged-in user is sent
	 * as the owner.
	 */
	public String userLike(long imageID, long type, long targetID) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.IMAGE_LIKE);
		long ownerid = LoginUserSession.getInstance().getUserId();
		return UserLike(uri, ownerid, imageID, type, targetID);
	}

	public String userReport(long userid, long imageID, String content) {
		// The report type is fixed at 0. The content is passed raw, not Base64-encoded as in
		// feedBack.
		int type = 0;
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.FRIEND_REPORT);
		long ownerid = LoginUserSession.getInstance().getUserId();
		return UserImageReport(uri, ownerid, userid, imageID, content, type);
	}

	/**
	 * This native is public and takes the endpoint and local image path directly, so the caller
	 * must resolve the address.
	 */
	public native String SetUserHead(String uri, String imagePath);

	/**
	 * The gallery order arrives already joined into one string and is forwarded without parsing.
	 */
	public String userAlumbGallerySort(String gidstring) {
		long ownerid = LoginUserSession.getInstance().getUserId();
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.GALLERY_SORT);
		return GallerySort(uri, ownerid, gidstring);
	}

	public String userImageLock(long imageid, int type) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.IMAGE_LOCK);
		long ownerid = LoginUserSession.getInstance().getUserId();
		return ImageLock(uri, ownerid, imageid, type);
	}

	public String userSetCallPrice(int callprice) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.SET_CALLPRICE);
		long ownerid = LoginUserSession.getInstance().getUserId();
		return UpdateCallPrice(uri, ownerid, callprice);
	}

	/**
	 * Endpoint code 61 is passed as a literal rather than through a named HttpInterfaceUri
	 * constant.
	 */
	public String ppEncryption() {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(61);
		long userid = LoginUserSession.getInstance().getUserId();
		int channel = StringUtils.getChannelCode();
		// map the app channel code to the type expected by the server
		int mchannel = 0;
		// Each listed channel maps to one server value. For example, channel 15 gives mchannel 3,
		// while a channel not listed, such as 2, keeps 0.
		if (channel == 34) {
			mchannel = 1;
		} else if (channel == 1) {
			mchannel = 2;
		} else if (channel == 15) {
			mchannel = 3;
		} else if (channel == 3) {
			mchannel = 4;
		} else if (channel == 19) {
			mchannel = 6;
		} else if (channel == 8) {
			mchannel = 10;
		} else if (channel == 6) {
			mchannel = 11;
		} else if (channel == 16) {
			mchannel = 12;
		}

		// The payload is the user id and the mapped channel joined by a pipe. For example, user
		// 1001 on channel 19 gives "1001|6".
		StringBuilder strBuilder = new StringBuilder().append(userid)
				.append("|").append(mchannel);
		return PPEncryption(uri, strBuilder.toString());
	}

	/**
	 * Endpoint code 85 is also a literal. The exchange code is sent as given, together with the
	 * session user id.
	 */
	public String getDuihuanCode(String code) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(85);
		long userid = LoginUserSession.getInstance().getUserId();
		return GetDuihuanCodeExchange(uri, userid, code);
	}

	public String userSharedOpera(int operation) {
		long userId = LoginUserSession.getInstance().getUserId();
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.USER_SHARED_OPERA);
		return UserShared(uri, userId, operation);
	}

	/**
	 * A pure pass-through: timestamp and rand come from the caller, and no endpoint, session or
	 * device value is added. The same holds for the other signature helpers below.
	 */
	public String registerByMobileSignature(int timestamp, int rand,
			String number, String password, String appid, String uuid,
			int type, String userKey, int threeID, String thirdKey,
			String inviteCode) {
		return RegisterByMobileSignature(timestamp, rand, number, password,
				appid, uuid, type, userKey, threeID, thirdKey, inviteCode);
	}

	public String registerByThirdSignature(int timestamp, int rand,
			String uuid, int threeType, String uuid3rd, String appid,
			String thirdKey, int threeID, String userKey, int sex, String smcode,
			String inviteCode) {
		return RegisterByThirdSignature(timestamp, rand, uuid, threeType,
				uuid3rd, appid, thirdKey, threeID, userKey, sex, smcode, inviteCode);
	}

	public String authHeadUploadSignature(int timestamp, int rand, String userid) {
		return AuthHeadUploadSignature(timestamp, rand, userid);
	}

	public String perfectUserInfoSignature(int timestamp, int rand,
			String onwerid, String usernick, String userbirth,
			String usersign, String userproof, String userjob,
			String usersex) {
		return PerfectUserInfoSignature(timestamp, rand, onwerid, usernick,
				userbirth, usersign, userproof, userjob, usersex);
	}

	/**
	 * dateTime fills the native parameter named index; JNI matches arguments by position only.
	 */
	public String userReportUploadSignature(int timestamp, int rand, String exts,
			String userid, String uptype, String sexid, String dateTime) {
		return UserReportUploadSignature(timestamp, rand, exts, userid, uptype,
				sexid, dateTime);
	}

	public String userUploadThumbSignature(int timestamp, int rand,
			String onwerid, String dateTime) {
		return UserUploadThumbSignature(timestamp, rand, onwerid, dateTime);
	}

	public String uploadUserSingSignature(int timestamp, int rand,
			String onwerid, String dateTime) {
		return UploadUserSingSignature(timestamp, rand, onwerid, dateTime);
	}

	public String sendMessageUploadFileSignature(int timestamp, int rand,
			String userid, String recevieid) {
		return SendMessageUploadFileSignature(timestamp, rand, userid,
				recevieid);
	}

	/**
	 * Being a nested class, it is initialized only when getInstance first reads INSTANCE, not when
	 * AccountApi itself loads.
	 */
	private static class AccountJNIHolder {
		private static final AccountApi INSTANCE = new AccountApi();
	}

	/**
	 * Each private native below backs one public wrapper above. The JNI link depends on the class,
	 * method name and parameter types, so renaming or retyping any of them needs a matching change
	 * in the native library.
	 */
	private native String SendMessageUploadFileSignature(int timestamp,
			int rand, String userid, String recevieid);

	private native String UploadUserSingSignature(int timestamp, int rand,
			String onwerid, String dateTime);

	private native String UserUploadThumbSignature(int timestamp, int rand,
			String onwerid, String dateTime);

	private native String PerfectUserInfoSignature(int timestamp, int rand,
			String onwerid, String usernick, String userbirth,
			String usersign, String userproof, String userjob,
			String usersex);

	private native String AuthHeadUploadSignature(int timestamp, int rand,
			String userid);

	private native String RegisterByThirdSignature(int timestamp, int rand,
			String uuid, int threeType, String uuid3rd, String appid,
			String thirdKey, int threeID, String userKey, int sex, String smcode,
			String inviteCode);

	private native String RegisterByMobileSignature(int timestamp, int rand,
			String number, String password, String appid, String uuid,
			int type, String userKey, int threeID, String thirdKey,
			String inviteCode);

	private native String UserReportUploadSignature(int timestamp, int rand,
			String exts, String userid, String uptype, String sexid,String index);

	private native String UserShared(String uri, long userId, int operation);

	private native String GetDuihuanCodeExchange(String uri, long userid,
			String code);

	private native String PPEncryption(String uri, String code);

	private native String UpdateCallPrice(String uri, long ownerid, int callPrice);

	private native String ImageLock(String uri, long ownerid, long imageid,
			int type);

	private native String GallerySort(String uri, long ownerid, String gidstring);

	private native String UserImageReport(String uri, long ownerid,
			long userid, long imageid, String reason, int type);

	private native String UserLike(String uri, long ownerid,
			long imageid, long imagetype, long targetid);

	private native String ImageView(String uri, long ownerid,
			long imageid);

	private native String UserPresent(String uri, long ownerid,
			long targetid, long giftid, int sendcount);

	/**
	 * sortkey is a long, and getInitializeList always passes 0.
	 */
	private native String InitializeList(String uri, long sortkey);

	private native String DeleteImage(String uri, long userid, int mid);

	private native String VIPPrivatySetting(String uri, long userid,
			String per);

	private native String DndstdStateSetting(String uri, long userid,
			int dndst);

	private native String NewMessageStateSetting(String uri, long userid,
			String per);

	private native String GetBlackList(String uri, long userid,
			long sortkey, int count);

	private native String FeedBack(String uri, long userid,
			String subject, String xcontact);

	private native String GetAccesHistoryCount(String uri, long userid);

	private native String GetAccesHistoryList(String uri, long userid,
			long sortkey, int type, int count);

	private native String GetGoldHistoryList(String uri, long userid,
			long sortkey, int count);

	private native String UpdateBlockState(String uri, long ownerid,
			long userid, String type);

	private native String UpdateFollowState(String uri, long ownerid,
			long userid, String type);

	private native String UpdateUserInfo(String uri, long ownerid,
			String uname, String ubirth, String usign, String uhome,
			String ujob, String uhobby);

	private native String GetRankList(String uri, long sortkey,
			int type, int pageNumber);

	private native String GetLookUserInfo(String uri, long ownerid,
			long userid, String type);

	private native String GetOnlineUserList(String uri, long ownerid,
			long sortkey, int count, int sex, int type);

	private native String CheckCode(String uri, String mobile, String m);

	private native String ResetPassword(String uri, String mobile,
			String newPwd, String m);

	private native String UserLogin(String uri, String mobile,
			String pwd, String udid, int ver, String fromType, int plat);

	private native String GetRegistrationCode(String uri, String number);

	private native String GetRetrievePasswordCode(String uri,
			String number);

	private native String CheckThirdRegister(String uri, int type,
			String openid);

	private native String LoginThird(String uri, String openid,
			int threetype, String udid, int ver, String fromType, int plat);

	private native String CheckUserExist(String uri, String userID);
	
	private native String GetConcernFollowUserList(String uri, long ownerid,
			long sortkey, int count, int type);
	
}

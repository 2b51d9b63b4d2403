/*
 * Records a voice signature of up to MAX_TIME seconds, plays it back and uploads it, updating
 * UpdateSoundSignActivity through messages on mHandler. Recording is a toggle in startRecorder
 * that sets the static RECODE_STATE and starts two timers. One is a polling loop run through
 * asynCall that adds 0.2 s to recodeTime every 200 ms; the other is a CountDownTimer that feeds
 * the progress bar and stops the recording at the limit. Short recordings are deleted, and longer
 * ones end in recoverFinish, which marks a new recording as present. Playback state arrives from
 * MessageSoundManager through the callback methods, and initUIHandler must run before any timer or
 * upload posts to mHandler.
 */
package com.velnetix.yuai.ui.controller.setting;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.utils.SignUploadUtils;
import com.velnetix.yuai.ui.activity.setting.UpdateSoundSignActivity;

public class UpdateSoundSignController extends BaseController implements MessageSoundManager.iMessageSoundCallBack {

	public static final String TAG = "UpdateSoundSignController";
	
	public static final int UPLOAD_SING_SUCCESS		= 0x0B;
	public static final int UPLOAD_SING_FAILURE 	= 0x0C;
	
	/**
	 * RECODE_STATE and recodeTime are static, so their values are shared by every instance and
	 * persist after one controller is discarded; RECORD_NO, RECORD_ING and RECODE_ED are the
	 * state's three values.
	 */
	private static int RECODE_STATE = 0;
	private static int RECORD_NO = 0;
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;

	private static float recodeTime = 0.0f;
	/**
	 * Limit in seconds; both CountDownTimers run MAX_TIME * 1000 ms and tick every MAX_TIME * 10
	 * ms, so each tick is one percent of the limit.
	 */
	private static int MAX_TIME = 120;
	/**
	 * Minimum length in seconds for a recording stopped through startRecorder; shorter ones are
	 * deleted.
	 */
	private static int MIX_TIME = 5;
	
	MessageSoundManager  m_soundManager =new MessageSoundManager();
	boolean m_playing=false;

	private Handler mHandler;
	private UpdateSoundSignActivity soundSignActivity;
	
	
	private boolean isExitsNewRecorder = false;
	private CountDownTimer recoverTimer = null;
	private CountDownTimer playTimer = null;
	
	
	public UpdateSoundSignController(BaseActivity baseActivity) {
		super(baseActivity);
		isExitsNewRecorder = false;
		// Registers this controller so the manager's record and track events reach the callback
		// methods below.
		m_soundManager.m_messageSoundListener = this;
		
	}
	
	public boolean isExitsNewRecorder() {
		return isExitsNewRecorder;
	}
	
	public float getRecorderLenthTime() {
		return recodeTime;
	}
	
	public void setRecorderLenthTime(float lengthTime) {
		UpdateSoundSignController.recodeTime = lengthTime;
	}

	@Override
	public BaseActivity getActivity() {
		return soundSignActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		soundSignActivity = (UpdateSoundSignActivity) activity;
	}

	@Override
	public void initUIHandler() {

		// Handler(Callback) binds to the looper of the calling thread, so this must run on the UI
		// thread for the polling loop, timers and upload results to reach the activity there.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case UPLOAD_SING_SUCCESS:
				    soundSignActivity.showUploadSuccess();
					break;
				case UPLOAD_SING_FAILURE:
					String errorStr = "签名上传失败";
					if(msg.obj != null)
						errorStr = String.valueOf(msg.obj);
				    soundSignActivity.showUploadFailure(errorStr);
					break;
				// Posted by the polling loop once recodeTime reaches MAX_TIME; the state check
				// means only the first such message acts, and anything under one second is
				// discarded.
				case 0x10:
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;

						m_soundManager.stopSoundByInternal();
						m_playing=false;
						
						if (recodeTime < 1.0) {
							RECODE_STATE = RECORD_NO;
						
							isExitsNewRecorder = false;
							FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");
							soundSignActivity.showTimeShort();
						} else {
							recoverFinish();

						}
					}
					break;
				case 0x11:
					// The running time is only shown while no finished recording exists.
					if(!isExitsNewRecorder){
						soundSignActivity.recorderIng(recodeTime);
					}
					break;
				case 0x12:
					if (msg.obj != null) {
						int progress = Integer.valueOf(String
								.valueOf(msg.obj));
						// Ticks carry the percent remaining, from 100 down to 0; with 60000 ms
						// left the tick is 60000 / 1200 = 50, shown as 100 - 50 = 50.
						progress = 100 - progress;
						soundSignActivity.setRecorderProgress(progress);
					}
					break;
				// Playback progress is only shown up to the recorded length. A 30 s recording
				// gives recordedPercent = 3000 / 120 = 25, so the bar stops at 25 while the timer runs
				// the full MAX_TIME.
				case 0x13:
					int progress = Integer.valueOf(String
							.valueOf(msg.obj));
					progress = 100 - progress;
					int recordedPercent = (int)(100 * recodeTime) / MAX_TIME ;
					if ( progress <= recordedPercent)
						soundSignActivity.setPlayPregress(progress);
					
					break;
				}
				return true;
			}

		});
	}

	public void statRecorderTimer() {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {

				recodeTime = 0.0f;
				// The loop runs only while RECODE_STATE stays RECORD_ING, so the state must be set
				// before this is called; it ends when stopRecord or the 0x10 handling changes the
				// state.
				while (RECODE_STATE == RECORD_ING) {
					// Each pass sleeps 200 ms and adds 0.2 s, so 120 s is reached after about 600
					// passes; with MAX_TIME at zero the limit is never applied.
					if (recodeTime >= MAX_TIME
							&& MAX_TIME != 0) {
						mHandler.sendEmptyMessage(0x10);
					} else {
						try {
							if (RECODE_STATE == RECORD_ING) {

								mHandler.sendEmptyMessage(0x11);
							}

							Thread.sleep(200);
							recodeTime += 0.2;

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

				}

			}

			@Override
			protected void onException(Exception ex) {

			}

		});

	}

	public void statProgressTimer() {
		// Cancels any earlier countdown so only one feeds progress messages.
		stopRecordTimer();
		recoverTimer = new CountDownTimer(MAX_TIME * 1000, MAX_TIME * 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				int pregress = (int) (millisUntilFinished / (MAX_TIME * 10));

				Message message = new Message();
				message.what = 0x12;
				message.obj = pregress;
				mHandler.sendMessage(message);

			}

			@Override
			public void onFinish() {

				Message message = new Message();
				message.what = 0x12;
				message.obj = 0;
				mHandler.sendMessage(message);

				// At the limit the recording is stopped as if by the user, and recodeTime is
				// pinned to MAX_TIME so the activity and a later upload see the full length.
				stopRecord(true);
				recodeTime = MAX_TIME;
				
				recoverFinish();
			}
		};
		recoverTimer.start();

	}

	public void recoverFinish() {
		
		isExitsNewRecorder = true;

		soundSignActivity.playOver(recodeTime);

	}

	public void statPlayTimer() {
		// Cancels the previous playback countdown; this one posts 0x13 so the handler caps the bar
		// at the recorded length.
		cancelPlayTimer();
		playTimer  = new CountDownTimer(MAX_TIME * 1000, MAX_TIME * 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				int pregress = (int) (millisUntilFinished / (MAX_TIME * 10));

				Message message = new Message();
				message.what = 0x13;
				message.obj = pregress;
				mHandler.sendMessage(message);

			}

			@Override
			public void onFinish() {

				Message message = new Message();
				message.what = 0x13;
				message.obj = 0;
				mHandler.sendMessage(message);
				
			}
		};
		playTimer.start();

	}

	public void stopRecordTimer() {
		if (recoverTimer != null) {
			recoverTimer.cancel();

		}

	}

	public void cancelPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
		}
	}

	public boolean currentIsPlaying()
	{
		return m_playing;
	}
	
	public void startRecorder() {
		// Acts as a toggle: a call while not recording starts one, and a call while recording
		// stops it.
		if (RECODE_STATE != RECORD_ING) {
			
			if(m_playing)
			{
				m_soundManager.stopSoundByInternal();
				m_playing=false;
				
				Log.i(TAG, "先停止播放....");
			}
			
			// Set before statRecorderTimer, whose loop would otherwise exit at once.
			RECODE_STATE = RECORD_ING;
			isExitsNewRecorder = false;
			statProgressTimer();
			statRecorderTimer();
			
			// Ends any recording the manager still holds before a new one is started under the
			// same file name.
			m_soundManager.stopRecord();
			m_soundManager.startRecord("recorder_sign_temp.g729", MAX_TIME);

		}else if(RECODE_STATE == RECORD_ING){

			stopRecord(false);
			// A recording stopped here is kept only from MIX_TIME up: 3.4 s deletes the temp file
			// and resets to RECORD_NO, while 5.0 s goes to recoverFinish.
			if (recodeTime < MIX_TIME) {
				RECODE_STATE = RECORD_NO;
				isExitsNewRecorder = false;
				FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");

				soundSignActivity.showTimeShort();
			} else {
				recoverFinish();

			}

		}

	}

	public void stopRecord(boolean fromUser) {
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			// Under one second the recording is discarded, and fromUser is cleared so
			// recoverFinish is not reached.
			if (recodeTime < 1.0) {
				fromUser = false;
				isExitsNewRecorder = false;
				FileManager.deleteFileByName(FileManager.FileType.Audio, "recorder_sign_temp.g729");

				soundSignActivity.showTimeShort();

			} 
			
			m_soundManager.stopRecord();
			stopRecordTimer();
			if (fromUser) {
				recoverFinish();

			} else {
				isExitsNewRecorder = false;
				
			}

		}

	}

	public void startPlayRecord(String singFilename) {

		// Ignored for an empty name and while recording; m_playing is set not here but by
		// TrackEventActivated when the manager reports state 1.
		if(StringUtils.stringEmpty(singFilename)) return;
		
		if (RECODE_STATE != RECORD_ING) {
			
			String soundPath = FileManager.getInitModelFullDir(FileManager.FileType.Audio,singFilename);
			
			m_soundManager.playSoundByInternal(soundPath);
			
			statPlayTimer();

		}

	}

	public void stopPlaySound() {
		
		m_soundManager.stopSoundByInternal();
		cancelPlayTimer();
		m_playing=false;
	
		Log.i(TAG, "先停止播放....");
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord soundRecord,boolean success) 
	{
		if(success)
		{
			Log.i(TAG, "录音成功");
		}
		else
		{
		
			Log.i(TAG,"录音失败");
		}
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long time)
	{
		int seconds = (int) (time / 1900 );
		Log.i(TAG, "正在录音时间" + seconds + "秒");
		
	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int state)
	{
		// -1 and 2 end playback, 1 means playing
		if (state != -1 && state != 2)
		{
			if (state == 1)
			{
				m_playing=true;

				soundSignActivity.playing();
			}
		}
		else
		{
			m_playing=false;
			
			// Passes -1.0f to playOver, whereas recoverFinish passes the recorded length.
			soundSignActivity.playOver(-1.0f);
		}
		
	}
	
	public void uploadRecorderIpl(final String recorderFileName) {
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {
				// The length is sent in whole seconds; the cast truncates, so 37.8 s uploads as
				// 37.
				SignUploadUtils.UploadUserSingFile(recorderFileName, (int)recodeTime,new ResponseListener() {

					@Override
					public void requestSuccess(Object object) {
						// A success with a null result posts nothing, so the activity shows
						// neither outcome.
						if(object != null){
							mHandler.sendEmptyMessage(UPLOAD_SING_SUCCESS);
						}
					}
					
					@Override
					public void requestFailure(int errorCode, String msg) {
						Message message = new Message();
						message.what = UPLOAD_SING_FAILURE;
						message.obj = msg;
						mHandler.sendMessage(message);
					}
				});
			}

			@Override
			protected void onException(Exception ex) {
				// Sent without obj, so the handler falls back to its default error text.
				mHandler.sendEmptyMessage(UPLOAD_SING_FAILURE);
			}
		});
		
	}
}

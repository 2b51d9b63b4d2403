/*
 * Press-and-hold voice recording control. A touch down starts a recording through
 * MessageSoundManager and a background timer thread, and shows a dialog with the elapsed seconds;
 * lifting the finger then sends, rejects or cancels the clip. The timer thread shares recordState,
 * recodeTime and mRecordThread with the touch handling and only posts messages to recordHandler,
 * which updates the dialog and handles the timeout. Results reach one FastCallBack as codes: 1
 * start, 2 too short, 3 slid-up cancel, 4 send, 5 time limit, 6 touch cancelled. Codes 4 and 5
 * also pass the file name.
 */
package com.velnetix.yuai.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.media.MessageSoundManager;

public class RecordButton extends LinearLayout {
	private static final String TAG = "RecordButton";
	private float downY;
	private Context mContext;
	private ImageView dialogImg;
	private LinearLayout dialogLayout;
	private TextView dialogTextView;
	private TextView dialogTimeText;
	private Dialog mRecordDialog;
	/**
	 * volatile because the timer thread compares itself with this field on every loop pass, while
	 * touch handling replaces it.
	 */
	private volatile Thread mRecordThread;
	private FastCallBack myCallBack;
	/**
	 * Written by touch handling and read by the timer loop, hence volatile.
	 */
	private volatile int recordState = RECORD_OFF;// 1:正在录音 0:停止录音
	/**
	 * Seconds elapsed. The timer thread adds 0.1 per tick, and both the handler and ACTION_UP read
	 * it.
	 */
	private float recodeTime = 0.0f;
	private double voiceValue = 0.0;
	private boolean isCanceled = false;
	private static final int RECORD_ON = 1;// 正在录音
	private static final int RECORD_OFF = 0;// 停止录音
	private static final int MIN_RECORD_TIME = 2;// 最小录音时间
	/**
	 * Limit in seconds, used both by the timer loop and by MessageSoundManager.startRecord.
	 */
	private static int MAX_TIME = 60;
	private MessageSoundManager m_soundManager = new MessageSoundManager();
	/**
	 * Set once the time limit fires. It blocks showVoiceDialog and repeat timeout callbacks until
	 * the next touch down clears it.
	 */
	private boolean recoderTimeout = false;
	private String recorderName = null;

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setFastCallBack(FastCallBack m_Callback) {
		// A null argument keeps the earlier callback.
		if (m_Callback != null)
			myCallBack = m_Callback;
	}

	private void init(Context context) {
		mContext = context;
	}

	/**
	 * 录音计时线程, 每100毫秒更新一次时间, 超过最大时长时通知结束
	 */
	private Runnable recordThread = new Runnable() {
		@Override
		public void run() {
			recodeTime = 0.0f;
			// An interrupt is only logged, so the loop ends only when recordState leaves
			// RECORD_ON or a newer timer thread replaces this one. Each tick adds 0.1, so about
			// 20 ticks (2 s) pass MIN_RECORD_TIME and about 600 ticks reach MAX_TIME.
			while (recordState == RECORD_ON && Thread.currentThread() == mRecordThread) {
				try {
					// Once the limit is reached, the loop stops sleeping and posts message 2 on
					// every pass. This goes on until recordTimeOutStop clears recordState, so
					// several 2 messages can queue up.
					if (recodeTime < MAX_TIME) {
						Thread.sleep(100);
						recodeTime += 0.1;
						recordHandler.sendEmptyMessage(1);
					} else
						recordHandler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Built without a Looper argument, this Handler binds to the looper of the thread that
	 * constructs the view. handleMessage runs there and touches the dialog views.
	 */
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Whole seconds are shown, truncated: a recodeTime of 2.7 displays 2″.
				dialogTimeText.setText(((int) recodeTime) + "″");
				break;
			case 2:
				recordTimeOutStop();// 结束录音
				break;
			}
		}
	};

	/**
	 * 显示Dialog
	 * 
	 * @param state
	 *            1:取消录音
	 */
	private void showVoiceDialog(int state) {
		// Without this check, MOVE events after a timeout would bring the dialog back while no
		// recording runs.
		if (!recoderTimeout) {
			// The dialog is built on first use and then reused, so later calls only change its
			// image, background and text.
			if (mRecordDialog == null) {
				mRecordDialog = new Dialog(mContext, R.style.communityDialogstyle);
				mRecordDialog.setContentView(R.layout.bbs_record_dialog);
				dialogImg = (ImageView) mRecordDialog.findViewById(R.id.iv_record_dialog_img);
				dialogTextView = (TextView) mRecordDialog.findViewById(R.id.tv_record_dialog_txt);
				dialogLayout = (LinearLayout) mRecordDialog.findViewById(R.id.tv_record_dialog_layout);
				dialogTimeText = (TextView) mRecordDialog.findViewById(R.id.tv_record_time);
			}
			switch (state) {
			case 1:
				dialogImg.setImageResource(R.drawable.icon_cancel);
				dialogLayout.setBackgroundResource(R.drawable.bg_record);
				dialogTextView.setText("松开手指, 取消发送");
				break;
			default:
				dialogImg.setImageResource(R.drawable.btn_record_ani_pressed);
				dialogLayout.setBackgroundResource(R.drawable.bg_record_normal);
				dialogTextView.setText("向上滑动, 取消发送");
				break;
			}
			mRecordDialog.show();
		}
	}

	// 开启录音计时线程
	private void callRecordTimeThread() {
		Log.i(TAG, "callRecordTimeThread====");
		recoderTimeout = false;
		// Any recording still running is stopped before a new one starts. The old timer thread is
		// interrupted, and because mRecordThread no longer points to it, its loop exits at its
		// next check.
		stopRecord(true);
		if (mRecordThread != null) {
			mRecordThread.interrupt();
			mRecordThread = null;
		}
		// recordState must already be RECORD_ON here, or the new loop ends at once. onTouchEvent
		// sets it just before this call.
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();
		// The name is the current epoch milliseconds followed by recorder_reply_temp.g729, so each
		// press gets a new file. Callbacks 4 and 5 hand out this name.
		recorderName = System.currentTimeMillis() + "recorder_reply_temp.g729";
		m_soundManager.startRecord(recorderName, MAX_TIME);
	}

	// 关闭Dialog
	public void dismissDialog() {
		// mRecordDialog must already exist, which is only true after a first touch down.
		recordState = RECORD_OFF;
		if (mRecordDialog.isShowing()) {
			mRecordDialog.dismiss();
		}
		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}
	}

	private void recordTimeOutStop() {
		recordState = RECORD_OFF;
		if (mRecordDialog.isShowing()) {
			mRecordDialog.dismiss();
		}
		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}
		stopRecord(false);
		// Message 2 can arrive several times, and this flag lets only the first report callback 5.
		// Because recordState is already off, the ACTION_UP that follows does nothing.
		if (!recoderTimeout) {
			recoderTimeout = true;
			if (myCallBack != null)
				myCallBack.callback(5, recorderName);// 录音超时
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A second DOWN during a recording is ignored, so one press maps to one recording.
			if (recordState != RECORD_ON) {
				recoderTimeout = false;
				showVoiceDialog(0);
				downY = event.getY(); // 获取坐标Y
				if (myCallBack != null)
					myCallBack.callback(1, null);// 开始录音
				Log.i(TAG, "开始");
				recordState = RECORD_ON;
				callRecordTimeThread();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = event.getY();
			// Example with downY 300: moveY 240 (60 up) sets cancel, and moveY 270 (30 up) changes
			// nothing. moveY 290 (10 up) or any downward move clears it. In the 20–50 gap the last
			// state is kept.
			if (downY - moveY > 50) {// 当手指向上滑动时,文字切换
				isCanceled = true; // 根据y轴坐标变化来更改UI
				showVoiceDialog(1);
			}
			if ((downY - moveY < 20)) {// 当手指向下滑动时,文字切换
				isCanceled = false;
				showVoiceDialog(0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (recordState == RECORD_ON) {
				recordState = RECORD_OFF;
				if (mRecordDialog.isShowing()) {
					mRecordDialog.dismiss();
				}
				// The interrupt wakes the timer from its sleep; with recordState already off, its
				// loop then ends.
				mRecordThread.interrupt();
				voiceValue = 0.0;
				if (isCanceled) {
					if (myCallBack != null)
						myCallBack.callback(3, null);// 滑动取消
					stopRecord(true);
					Log.i(TAG, "滑动取消");
				} else if (recodeTime < MIN_RECORD_TIME) {
					if (myCallBack != null)
						myCallBack.callback(2, null);// 时间太短
					stopRecord(true);
					Log.i(TAG, "时间太短");
				} else {
					// The recorder is stopped before its file name is handed to the callback.
					stopRecord(false);
					if (myCallBack != null)
						myCallBack.callback(4, recorderName);// 发送
					Log.i(TAG, "发送");
				}
				isCanceled = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// This runs whatever the state, so callback 6 fires even when no recording was active.
			recordState = RECORD_OFF;
			if (mRecordThread != null) {
				mRecordThread.interrupt();
			}
			if (mRecordDialog.isShowing()) {
				mRecordDialog.dismiss();
			}
			if (myCallBack != null)
				myCallBack.callback(6, null);// 触摸取消
			stopRecord(true);
			break;
		}

		// Returning true for every action, DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	/**
	 * 录音停止
	 * 
	 * @param isDelete
	 *            是否删除录音文件
	 */
	public void stopRecord(boolean isDelete) {
		m_soundManager.stopRecord();
	}

}

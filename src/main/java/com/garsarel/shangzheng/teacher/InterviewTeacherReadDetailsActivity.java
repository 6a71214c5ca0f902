/*
 * Shows one interview question and its audio clips in two sections, student answers and teacher
 * corrections, each laid out in rows of three. A single network player plays the clips and reports
 * to whichever clip view was tapped last. The microphone opens a recording dialog. There the
 * recording runs until it is confirmed (after at least 30 s) or reaches 4 minutes. It can then be
 * played back and finally uploaded. The recorded file's `path` and length `time` link these steps
 * in order: `showDailog` creates the file, `confirm` stops the recording and sets `time`, and
 * `onCommit` uploads both. On success the returned audio URL is appended to the corrections
 * section, which is then rebuilt.
 */
package com.garsarel.shangzheng.teacher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.garsarel.shangzheng.BaseActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.garsarel.shangzheng.network.NetWorkFile;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.MyMediaRecorder;
import com.garsarel.shangzheng.utils.PlayerAudio;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;
import com.garsarel.shangzheng.view.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class InterviewTeacherReadDetailsActivity extends BaseActivity implements View.OnClickListener {

	private InterviewTeacherReadDetailsActivity mActivity;
	/**
	 * Flat clip URL lists. `answerUrls.size()` also feeds the count shown in the commit
	 * confirmation message.
	 */
	private ArrayList<String> answerUrls = new ArrayList<String>();
	private ArrayList<String> readUrls = new ArrayList<String>();
	/**
	 * The same URLs grouped into rows of at most three by `initUrl`, one inner list per displayed
	 * row.
	 */
	private ArrayList<ArrayList<String>> mAnswerUrls;
	private ArrayList<ArrayList<String>> mReadUrls;
	private LinearLayout.LayoutParams mAudioViewParams;
	/**
	 * Horizontal gap in pixels placed on each side of every clip view; computed once in
	 * `initView`.
	 */
	private int margin;
	private TextView questionContent;
	private LinearLayout.LayoutParams param;
	private LinearLayout answers, reads;
	private ImageView microphone;
	private NetWorkFile mNetWorkFile;
	/**
	 * 240,000 ms (4 minutes): a recording that reaches this length is confirmed automatically.
	 */
	private static final long RECORDLONGTIME = 1000 * 240;
	/**
	 * 30,000 ms: the minimum recording length before `confirm()` is allowed to act.
	 */
	private static final long RECORDSHORTTIME = 1000 * 30;
	private Dialog mRecordDialog;
	/**
	 * Gate for `confirm()`. It is cleared when each dialog opens and set once the recorder reports
	 * at least `RECORDSHORTTIME`.
	 */
	private boolean isConfirm = false;
	private ImageView recordSound;
	/**
	 * Five level images indexed by the recorder's clamped amplitude value, 0 to 4.
	 */
	private static int[] progressImg = {R.drawable.record_sound1,
			R.drawable.record_sound2, R.drawable.record_sound3,
			R.drawable.record_sound4, R.drawable.record_sound5};
	private MyMediaRecorder mr;
	private TextView currentTime;
	private TextView confirmState;
	private View confirm, reord, play, commit;
	private ImageView audition;
	private TextView playTime;
	private PlayerAudio audio;
	/**
	 * Recording file. The recorder, the audition player, the cancel delete and the upload all use
	 * this same path.
	 */
	private String path;
	/**
	 * Recording length in ms as returned by `stopRecord()`. It is used for the playback labels and
	 * the uploaded duration.
	 */
	private long time;
	private File commitFile;
	/**
	 * Set once the audition button is used, so commit knows to pause playback first.
	 */
	private boolean isPlayOld;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_teacher_read_details);
		BackBar title_bar = (BackBar) findViewById(R.id.title_bar);
		title_bar.setTitle("尚政面试批改");
		mNetWorkFile = NetWorkFile.getInstance();
		mActivity = this;
		initView();
		initData();
	}

	private void initView() {
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		// Reserves three 48dp widths and splits the rest into six equal gaps, one on each side of
		// three views. Example: width 1080 px at density 3 gives (1080 − 3×144)/6 = 108.
		margin = (display.getWidth() - DensityUtil.dip2px(48) * 3) / 6;
		mAudioViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mAudioViewParams.setMargins(margin, 0, margin, 0);
		questionContent = (TextView) findViewById(R.id.question);
		answers = (LinearLayout) findViewById(R.id.student_answers);
		reads = (LinearLayout) findViewById(R.id.teacher_reads);
		microphone = (ImageView) findViewById(R.id.microphone);
		microphone.setOnClickListener(this);
		// One player for all clips. Its callbacks update `mAudioView`, the view tapped last, so
		// the UI state follows whichever clip was chosen most recently.
		player = new PlayerAudioFromNetwork();
		player.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

			@Override
			public void onCancelPrepare() {
				mAudioView.progressOK();
			}

			@Override
			public void onStop() {
				mAudioView.switchSelect(false);
				mAudioView.setTime(mAudioView.getTime());
			}

			@Override
			public void onPrepareing() {
				mAudioView.progress();
			}

			@Override
			public void onPrepareFinish() {
				mAudioView.progressOK();
			}

			@Override
			public void onProgress(int currentTime) {
				mAudioView.setCurrentTime(currentTime);
			}

			@Override
			public void onPlaying() {
				mAudioView.switchSelect(true);
			}

			@Override
			public void onPauseing() {
				mAudioView.switchSelect(false);
			}

			@Override
			public void onError() {
				Toast.makeText(mActivity, "加载错误", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * The URL lists must be filled before `initAnswer`/`initRead` run, since those group and
	 * render them.
	 */
	private void initData() {
		questionContent.setText("图片报告水价快速上涨势头不变图片报告");
		answerUrls.add("http://quku.cn010w.com/qkca1116sp/upload_quku8/2007830171220148.mp3");
		answerUrls.add("http://quku.cn010w.com/qkca1116sp/upload_quku8/2007830171220148.mp3");
		answerUrls.add("http://quku.cn010w.com/qkca1116sp/upload_quku8/2007830171220148.mp3");
		answerUrls.add("http://quku.cn010w.com/qkca1116sp/upload_quku8/2007830171220148.mp3");
		readUrls.add("http://quku.cn010w.com/qkca1116sp/upload_quku8/2007830171220148.mp3");
		readUrls.add("http://quku.cn010w.com/qkca1116sp/upload_quku8/2007830171220148.mp3");
		readUrls.add("http://quku.cn010w.com/qkca1116sp/upload_quku8/2007830171220148.mp3");

		initAnswer();
		initRead();

	}

	private void initRead() {
		mReadUrls = initUrl(readUrls);
		initAudioView(mReadUrls, reads);

	}

	private void initAnswer() {
		mAnswerUrls = initUrl(answerUrls);
		initAudioView(mAnswerUrls, answers);

	}

	// Splits the urls into rows of at most three
	private ArrayList<ArrayList<String>> initUrl(ArrayList<String> urls) {
		// Example with 7 URLs: a row starts at i=0, 3, 6; rows close at i=2 and 5; the
		// last-element check adds the partial row [6], giving rows of 3, 3, 1. When the size is a
		// multiple of 3, the final row is added by the first check only, so it is not added twice.
		// Empty input returns an empty list.
		ArrayList<ArrayList<String>> superUrls = new ArrayList<ArrayList<String>>();
		ArrayList<String> chalidUrl = null;
		for (int i = 0; i < urls.size(); i++) {
			if (i % 3 == 0) {
				chalidUrl = new ArrayList<>();
			}
			chalidUrl.add(urls.get(i));
			if ((i + 1) % 3 == 0 && (i + 1) / 3 > 0) {
				superUrls.add(chalidUrl);
			}
			if (i == urls.size() - 1 && (i + 1) % 3 != 0) {
				superUrls.add(chalidUrl);
			}
		}
		return superUrls;
	}


	private PlayerAudioFromNetwork player;
	/**
	 * Adds one horizontal row per group, with 22dp top padding, and one clip view per URL. Every
	 * view gets the same duration, 211000 ms, and shares the single `mAudioViewParams`. The
	 * activity is set as the click listener, so taps arrive in `onClick`.
	 */
	private void initAudioView(ArrayList<ArrayList<String>> superUrls,
			LinearLayout linearLayout) {
		for (int i = 0; i < superUrls.size(); i++) {
			LinearLayout ll = new LinearLayout(this);

			ll.setLayoutParams(param);
			ll.setPadding(0, DensityUtil.dip2px(22), 0, 0);
			for (int j = 0; j < superUrls.get(i).size(); j++) {
				AudioView mAudioView = new AudioView(this);
				mAudioView.setTime(211000);
				mAudioView.setPath(superUrls.get(i).get(j));
				mAudioView.setOnClickListener(this);
				mAudioView.setLayoutParams(mAudioViewParams);
				ll.addView(mAudioView);
			}
			linearLayout.addView(ll);
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the shared network player before the activity is torn down.
		player.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v instanceof AudioView) {
			onAudioViewClick(v);
		} else if (v == microphone) {
			showDailog();
		}
	}

	private AudioView mAudioView;
	/**
	 * A tap on a different clip loads its URL and starts it. A repeat tap on the same clip cancels
	 * loading if it is still preparing, restarts the clip if the player was reset, and otherwise
	 * toggles play/pause.
	 */
	private void onAudioViewClick(View v) {
		AudioView audioView = (AudioView) v;

		String path = audioView.getPath();
		if (audioView != mAudioView) {
			player.setAudioUrl(path);
			mAudioView = audioView;
			player.start();
		} else {
			if (player.isPrepare()) {
				player.reset();
			}else if(player.isReset()){
				player.setAudioUrl(path);
				player.start();
			}else {
				player.switchStartPause();
			}
		}

	}

	@SuppressLint("InflateParams")
	private void showDailog() {
		// Cleared so the 30-second minimum applies afresh to every new recording.
		isConfirm = false;
		// `mAudioView` is non-null only after a clip was tapped; any clip playback is reset before
		// recording starts.
		if (mAudioView != null) {
			player.reset();
		}
		// A new file named by the current millisecond time in the external storage root, so each
		// dialog records to its own file.
		path = Environment.getExternalStorageDirectory() + "/"
				+ System.currentTimeMillis() + ".mp3";
		mr = new MyMediaRecorder(path);
		mRecordDialog = new Dialog(this, R.style.customDialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_record, null);
		reord = contentView.findViewById(R.id.record);
		recordSound = (ImageView) contentView.findViewById(R.id.record_sound);
		currentTime = (TextView) contentView.findViewById(R.id.current_time);
		confirmState = (TextView) contentView.findViewById(R.id.confirm_state);
		play = contentView.findViewById(R.id.play);
		audition = (ImageView) contentView.findViewById(R.id.audition);
		playTime = (TextView) contentView.findViewById(R.id.play_time);
		// `audio` exists only after `confirm()` calls `playAudio()`, which is also when this
		// button becomes visible.
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPlayOld = true;
				audio.switchStartPause();
			}
		});
		// Cancel closes the dialog, stops the recorder, stops and drops playback, and deletes the
		// recorded file.
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mRecordDialog.dismiss();
						mr.stopRecord();
						if (audio != null) {
							audio.stop();
							audio = null;
						}
						File deleteFile = new File(path);
						deleteFile.delete();
					}
				});
		confirm = contentView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		commit = contentView.findViewById(R.id.commit);
		// Pauses the audition only if it was ever started, then asks for confirmation before
		// uploading.
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isPlayOld){
					audio.pause();
				}
				commitDialog();
			}
		});

		mRecordDialog.setContentView(contentView);
		// Not cancelable by back or outside taps, so the dialog closes only through cancel or a
		// confirmed commit.
		mRecordDialog.setCancelable(false);
		mRecordDialog.setCanceledOnTouchOutside(false);

		mr.setSoundAmplitudeListen(new MyMediaRecorder.SoundAmplitudeListen() {

			@Override
			public void amplitude(int amplitude, int db, int value, long time) {

				// Values above 4 are capped at 4, the last index of `progressImg`.
				value = value > 4 ? 4 : value;
				recordSound.setBackgroundResource(progressImg[value]);
				currentTime.setText(timeLong2String(time));
				// Inside this branch the ternary yields true, so once 30 s have passed the confirm
				// label is enabled and `confirm()` becomes effective.
				if (time >= RECORDSHORTTIME) {
					isConfirm = true;
					confirmState.setEnabled(time < RECORDSHORTTIME ? false
							: true);
				}
				// Example: a callback reporting 240000 ms triggers `confirm()`; because
				// `isConfirm` was set at 30 s, it stops the recording.
				if (time >= RECORDLONGTIME) {
					confirm();
				}
			}
		});
		// Recording starts before the dialog appears, so the timer counts from dialog open.
		mr.startRecord();
		mRecordDialog.show();

	}

	/**
	 * The message is formatted with 5 − `answerUrls.size()`, which is 1 with the four answers
	 * loaded in `initData`. Confirming dismisses both dialogs and starts the upload.
	 */
	private void commitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getString(R.string.commit_audition_answer, 5-answerUrls.size()));
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mRecordDialog.dismiss();
						onCommit();
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Sends type "3", the recorded file and the duration in whole seconds. For example, `time`
	 * 95400 gives "95".
	 */
	protected void onCommit() {
		showProgressDialog("正在上传批改");
		commitFile = new File(path);

		RequestParams params = new RequestParams();
		try {
			params.put("type", "3");
			params.put("content_audio", commitFile);
			params.put("duration", time / 1000 + "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mNetWorkFile.postUpLodCorrect(params, new responseListener(),
				new errorListener());
	}
	/**
	 * Runs only after the 30-second gate. It swaps the record and confirm controls for play and
	 * commit, shows the total length and prepares the audition player without starting it.
	 */
	private void confirm() {
		if (isConfirm) {
			time = mr.stopRecord();
			confirm.setVisibility(View.GONE);
			commit.setVisibility(View.VISIBLE);
			reord.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			playTime.setText(timeLong2String(time));
			playAudio();
		}
	}

	/**
	 * Playback starts only when the play button calls `switchStartPause()`. On error the play
	 * control is hidden and the record view shown again.
	 */
	private void playAudio() {
		audio = new PlayerAudio();
		audio.setAudioUrl(path);
		audio.setOnAudioStateListener(new PlayerAudio.OnAudioStateListener() {

			@Override
			public void onStop() {
				playTime.setText(timeLong2String(time));
				audition.setBackgroundResource(R.drawable.audition);
			}

			@Override
			public void onProgress(int currentTime) {
				// Shows remaining time. Example: `time` 95000 and progress 30000 give 65000, shown
				// as 01'05".
				playTime.setText(timeLong2String(time - currentTime));
			}

			@Override
			public void onPlaying() {
				audition.setBackgroundResource(R.drawable.pause);
			}

			@Override
			public void onPauseing() {
				audition.setBackgroundResource(R.drawable.audition);
			}

			@Override
			public void onError() {
				reord.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * On success the local recording is deleted and the returned audio URL is appended to
	 * `readUrls`.
	 */
	public class responseListener implements
			NetWorkFile.responseUpLodAnswerListener {

		@Override
		public void onResponse(InterviewCommitAnswer data) {
			mActivity.closeProgressDialog();
			Toast.makeText(mActivity, "上传成功", Toast.LENGTH_LONG).show();
			mRecordDialog.dismiss();
			commitFile.delete();
			readUrls.add(data.content_audio);
			initUrl(readUrls);
			// Existing rows are cleared first, so rebuilding from the regrouped list does not show
			// old rows twice.
			reads.removeAllViews();
			initAudioView(initUrl(readUrls), reads);
		}

	}

	public class errorListener implements NetWorkFile.errorUpLodAnswerListener {

		@Override
		public void onResponseError(int errorCode) {
			closeProgressDialog();
			// Both session codes clear the login flag and open login with NEW_TASK|CLEAR_TASK,
			// which drops the back stack. Any other code only shows the failure toast.
			if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR || errorCode == NetworkUtils.ERROR_CODE_NO_SESSION) {
				MyApplication.getInstance().getSpUtil()
						.setLoginStatus(false);
				Intent intent = new Intent(
						InterviewTeacherReadDetailsActivity.this,
						LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else {
				Toast.makeText(mActivity, "上传失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Converts ms to mm'ss", zero-padding both fields below 10. Example: 95000 gives 95 s, shown
	 * as 01'35". Minutes beyond 99 print more digits, e.g. 6000 s gives 100'00".
	 */
	private String timeLong2String(long time) {
		time = time / 1000;
		String mm;
		if ((time / 60) < 10) {
			mm = "0" + (time / 60);
		} else {
			mm = "" + (time / 60);
		}
		String ss;
		if ((time % 60) < 10) {
			ss = "0" + (time % 60);
		} else {
			ss = "" + (time % 60);
		}
		return mm + "\'" + ss + "\"";
	}
}

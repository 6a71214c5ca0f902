/*
 * A single interview question page: it shows the question, its category and position, and up to
 * five earlier recorded answers, records a new spoken answer in a dialog, and uploads it.
 * Recording runs through several steps: showRecordDialog starts MyMediaRecorder, and its amplitude
 * callback unlocks confirm after 30 seconds. confirm stops the recording and prepares an audition
 * player, commitDialog asks before onCommit uploads the file, and the returned answer is then put
 * at the front of the list. The steps share path, mr, audio and time, each set by one step and
 * read by later ones. Past-answer playback uses audioFromNetwrok together with the activity, which
 * tracks the current AudioView, and every other dialog resets that player first.
 */
package com.garsarel.shangzheng.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.InterviewActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.ReferenceAnswerActivity;
import com.garsarel.shangzheng.bean.Answer;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.network.FormFile;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.MyMediaRecorder;
import com.garsarel.shangzheng.utils.PlayerAudio;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.view.AudioListView;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.RichText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterviewQuestionPager extends BasePager implements	View.OnClickListener,AudioListView.OnAudioClickListener {

	private static final String TAG = "InterviewQuestionPager";
	/**
	 * Sent unchanged as the "type" form field of every upload.
	 */
	private static final String TYPE = "2";
	/**
	 * Both limits are milliseconds compared with the elapsed time the recorder reports: 240000 is
	 * a four-minute cap, and 30000 below is the thirty-second minimum.
	 */
	private static final long RECORDLONGTIME = 240000;
	private static final long RECORDSHORTTIME = 30000;
	private File commitFile;
	private InterviewActivity mActivity;
	private int examType;
	private int examId;
	private String title;
	private int index;
	private int count;
	private PlayerAudioFromNetwork audioFromNetwrok;
	private Question mQuestion;
	private TextView questionTitle;
	private TextView questionIndex;
	private RichText questionContent;
	private AudioListView answersList;
	private ArrayList<Answer> mAnswers;
	private Dialog mRecordDialog;
	private TextView playTime;
	private TextView currentTime;
	private TextView audioPrompt;
	private PlayerAudio audio;
	private View confirm;
	private View commit;
	private View play;
	private View reord;
	/**
	 * Recorded length in milliseconds returned by stopRecord; drives the audition countdown and,
	 * divided by 1000, the uploaded duration.
	 */
	private long time;
	/**
	 * File of the current recording, renamed for each record dialog; the recorder, audition
	 * player, cancel deletion and upload all read it.
	 */
	private String path;
	private MyMediaRecorder mr;
	private ImageView recordSound;
	private ImageView audition; // 试听按钮
	/**
	 * Level images indexed by the recorder's sound value, which the amplitude callback clamps to
	 * 0..4.
	 */
	private int[] progressImg = new int[] {
			R.drawable.record_sound1,
			R.drawable.record_sound2,
			R.drawable.record_sound3,
			R.drawable.record_sound4,
			R.drawable.record_sound5
	};
	/**
	 * Gates confirm(); cleared whenever a record dialog opens and set once thirty seconds have
	 * been recorded.
	 */
	private boolean isConfirm = false; // 是否确定提交
	private PlayerAudioFromNetwork audioAnswer;
	private long answerTime;
	/**
	 * Becomes false once five or more answers exist, and then the record dialog cannot be opened.
	 */
	private boolean startRespondence = true; // 开始答题判断
	private ImageView start_respondence;
	private CustomDialog mCustomDialog;
	/**
	 * Guards against opening a second record dialog; cleared by cancel and by confirm.
	 */
	private boolean recordDialogShowing;
	/**
	 * Set once the audition has been played, so commit pauses it before asking.
	 */
	private boolean isPlayOld;
	private TextView confirmState;
	private boolean haveAudioAnswers;
	private boolean haveTxtAnswers;


	/**
	 * initView runs here, so the question, including its answers list and numeric category, must
	 * already be complete; index is zero-based.
	 */
	public InterviewQuestionPager(InterviewActivity activity,int type,int examId,String title,int index,int count,Question mQuestion,PlayerAudioFromNetwork audioFromNetwrok) {
		this.mActivity = activity;
		this.examType = type;
		this.examId = examId;
		this.title = title;
		this.index = index;
		this.count = count;
		this.audioFromNetwrok = audioFromNetwrok;
		this.mQuestion = mQuestion;
		haveAudioAnswers = !TextUtils.isEmpty(mQuestion.answer_audio);
		haveTxtAnswers = !TextUtils.isEmpty(mQuestion.answer_text);
		initView();
	}


	private void initView() {
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		// Screen width less three 52dp buttons, split into six gaps; e.g. 1080 px wide at 3x
		// density gives (1080 - 468) / 6 = 102, so the text row is padded 204 px each side.
		int paddingEdge = (width-DensityUtil.dip2px(52)*3)/6;
		// 1.视图
		mRootView = View.inflate(mActivity, R.layout.pager_interview_question, null);
		// 2.题目标题
		questionTitle = (TextView) mRootView.findViewById(R.id.question_title);
		// 3.题目顺序
		questionIndex = (TextView) mRootView.findViewById(R.id.question_index);
		// 4.题目内容
		questionContent = (RichText) mRootView.findViewById(R.id.question);
		// 5.往期应答回放
		answersList = (AudioListView) mRootView.findViewById(R.id.answers_list);
		answersList.setOnAudioClickListener(this);
		// 开始应答
		start_respondence = (ImageView) mRootView.findViewById(R.id.start_respondence);
		start_respondence.setOnClickListener(this);
		// 参考答题
		ImageView reference_answer = (ImageView) mRootView.findViewById(R.id.reference_answer);
		reference_answer.setOnClickListener(this);
		// The button stays clickable; onClick shows a toast instead of the dialog.
		if (!haveAudioAnswers)
			reference_answer.setBackgroundResource(R.drawable.reference_answer_no);


		// 文本答案
		ImageView answer = (ImageView) mRootView.findViewById(R.id.answer);
		answer.setOnClickListener(this);
		if (!haveTxtAnswers)
			answer.setBackgroundResource(R.drawable.answer_txt_no);
		LinearLayout answerTxt = (LinearLayout) mRootView.findViewById(R.id.answer_txt);
		answerTxt.setPadding(paddingEdge*2, 0, paddingEdge*2, 0);
		// 2.获取数据
		initData();
	}

	@Override
	public void initData() {
		// 1.题目标题
		questionTitle.setText(title);
		// 2.题目内容
		questionContent.setRichText("<font color='#0099ff'>(" + getCategory(mQuestion.category) + ")</font>" + mQuestion.content);
		// 3.题目序号
		questionIndex.setText((index + 1) + "/" + count);
		// 4.往期应答录音
		mAnswers = mQuestion.answers;
		initAudioView();
	}

	private String getCategory(String category) {
		// Integer.parseInt throws NumberFormatException on a null or non-numeric category.
		return MyApplication.getInstance().getCategory(Integer.parseInt(category));
	}


	private void initAudioView() {
		// With no answers the list is hidden and startRespondence keeps its current value.
		if (mAnswers.size() <= 0){
			answersList.setVisibility(View.GONE);
		} else {
			answersList.setVisibility(View.VISIBLE);
			// E.g. four answers leave recording allowed; a fifth blocks it and gives the button
			// its disabled background. Answers only grow, so it never turns back on.
			startRespondence = mAnswers.size() < 5 ? true : false;
			if(!startRespondence)
				start_respondence.setBackgroundResource(R.drawable.start_respondence_no);
			answersList.setAudioList(mAnswers); // 填充数据
		}
	}

	@SuppressLint("InflateParams") 
	private void showRecordDialog() {
		// Reset so the thirty-second minimum applies to each new recording.
		isConfirm = false;
		// Stops any past-answer playback before the microphone is used.
		if (mActivity.getAudioView() != null)
			audioFromNetwrok.reset();
		//	1.地址
		path = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".amr";
		//	2.录音机
		mr = new MyMediaRecorder(path);
		//	3.创建对话框
		mRecordDialog = new Dialog(mActivity, R.style.customDialog);
		//	4.布局
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_record, null);
		reord = contentView.findViewById(R.id.record);
		recordSound = (ImageView) contentView.findViewById(R.id.record_sound);
		currentTime = (TextView) contentView.findViewById(R.id.current_time); // 录音计时
		audioPrompt = (TextView) contentView.findViewById(R.id.audio_prompt); // 录音提示
		audioPrompt.setText("录音须超过30秒");
		confirmState = (TextView) contentView.findViewById(R.id.confirm_state);
		play = contentView.findViewById(R.id.play);
		audition = (ImageView) contentView.findViewById(R.id.audition);
		playTime = (TextView) contentView.findViewById(R.id.play_time);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlayOld = true;
				// play becomes visible only in confirm, after audio has been created there.
				audio.switchStartPause();
			}
		});
		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecordDialog.dismiss();
				recordDialogShowing = false;
				// A stopped recorder means the file is complete and is deleted here; otherwise
				// cancelRecord ends the recording in progress. mr is cleared so pauseAnswer and
				// startRecord skip it.
				if (mr.isStop()) {
					File mFile = new File(path);
					mFile.delete();
				} else {
					mr.cancelRecord();
				}
				mr = null;
				if (audio != null) {
					audio.stop();
					audio = null;
				}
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
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlayOld)
					audio.pause();
				commitDialog();
			}
		});
		mRecordDialog.setContentView(contentView);
		mRecordDialog.setCancelable(false);
		mRecordDialog.setCanceledOnTouchOutside(false);
		//	5.录音回调
		mr.setSoundAmplitudeListen(new MyMediaRecorder.SoundAmplitudeListen() {
			@Override
			public void amplitude(int mAmplitude, int mVolume, int sound, long time) {
				// Louder levels share the last image, e.g. a level of 7 shows image index 4.
				sound = sound > 4 ? 4 : sound;
				recordSound.setBackgroundResource(progressImg[sound]);
				currentTime.setText(timeLong2String(time));
				// Runs on every callback past thirty seconds, enabling confirm and changing the
				// prompt.
				if (time >= RECORDSHORTTIME) {
					isConfirm = true;
					confirmState.setEnabled(isConfirm);
					audioPrompt.setText("录音时长为4分钟");
				}
				// At four minutes the recording confirms itself; isConfirm is already true, since
				// 240000 exceeds 30000.
				if (time >= RECORDLONGTIME)
					confirm();
			}
		});
		//	6.启动录音
		try {
			mr.startRecord();
		} catch (RuntimeException e) {
			e.printStackTrace();
			mr = null;
			Toast.makeText(mActivity, "请打开录音权限", Toast.LENGTH_SHORT).show();;
			return;
		}
		//	7.对话框展示
		mRecordDialog.show();
	}

	/**
	 * Pauses the reference answer, the audition and an active recording, for callers outside this
	 * page.
	 */
	public void pauseAnswer() {
		if (audioAnswer != null) {
			audioAnswer.pause();
		}
		if (audio != null) {
			if (audio.isPlaying())
				audio.pause();
		}
		if (mr != null) {
			mr.pauseRecord();
		}
	}

	public void startRecord() {
		// Resumes only a recorder that exists and has not been stopped by confirm; a failure drops
		// it.
		if (mr != null && !mr.isStop()) {
			try {
				mr.startRecord();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mr = null;
				Toast.makeText(mActivity, "请打开录音权限", Toast.LENGTH_SHORT).show();;
			}
		}
	}

	@SuppressLint("InflateParams") @SuppressWarnings("deprecation")
	private void showAnswerDialog() {
		if (mActivity.getAudioView() != null)
			audioFromNetwrok.reset();
		// The progress dialog stays until preparation ends: onPrepareFinish replaces it with the
		// answer dialog and onError closes it with a toast.
		mActivity.showProgressDialog(mActivity.getResources().getString(R.string.progress_loading));
		String path = mQuestion.answer_audio;
		audioAnswer = new PlayerAudioFromNetwork();
		final Dialog dialog = new Dialog(mActivity, R.style.customDialog);
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_answer, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		final ImageView playState = (ImageView) contentView.findViewById(R.id.play_state);
		final TextView mCurrentTime = (TextView) contentView.findViewById(R.id.current_time);
		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				audioAnswer.switchStartPause();
				audioAnswer.release();
				audioAnswer = null;
			}
		});
		contentView.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioAnswer.switchStartPause();
			}
		});
		audioAnswer.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {
			@Override
			public void onStop() {
				// The label counts down as answerTime minus progress and returns to the full
				// length on stop.
				mCurrentTime.setText(timeLong2String(answerTime));
				playState.setBackgroundResource(R.drawable.play_answer);
			}

			@Override
			public void onProgress(int progress) {
				mCurrentTime.setText(timeLong2String(answerTime - progress));
			}

			@Override
			public void onPrepareing() {}

			@Override
			public void onPlaying() { playState.setBackgroundResource(R.drawable.pause_answer); }

			@Override
			public void onPauseing() {
				playState.setBackgroundResource(R.drawable.play_answer);
			}

			@Override
			public void onError() {
				mActivity.closeProgressDialog();
				Toast.makeText(mActivity,"暂无语音答案", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPrepareFinish() {
				mActivity.closeProgressDialog();
				dialog.show();
				// The duration is read only once preparation has finished.
				answerTime = audioAnswer.getTime();
			}

			@Override
			public void onCancelPrepare() {

			}
		});
		audioAnswer.setAudioUrl(path);
		audioAnswer.start();
	}

	@SuppressWarnings("deprecation")
	private void onCommit() {
		mActivity.showProgressDialog("正在上传答案");
		commitFile = new File(path);
		// Truncated to whole seconds, e.g. 45999 ms uploads as 45.
		int duration = (int) (time/1000);
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("exam", examId + "");
		mMap.put("question", mQuestion.id + "");
		mMap.put("type", TYPE);
		mMap.put("duration", duration + "");
		mMap.put("exam_type", examType + "");
		// The recording is sent as the multipart part content_audio, named answer.amr with type
		// audio/amr.
		FormFile file = new FormFile("answer.amr", commitFile, "content_audio", "audio/amr");
		//	发起网络访问
		if (mNetWork == null)
			mNetWork = new Network();
		// On success the record dialog closes, the local file is deleted and the server's answer
		// goes to the front, newest first. initAudioView then re-checks the five-answer limit.
		// Failures go to errorListener.
		mNetWork.postUpLodAnswer(file, mMap, new Network.responseUpLodAnswerReportListener() {

			@Override
			public void onResponse(InterviewCommitAnswer data) {
				mActivity.closeProgressDialog();
				Toast.makeText(mActivity, "上传成功", Toast.LENGTH_LONG).show();
				//	隐藏本框
				mRecordDialog.dismiss();
				// 清除 本地文件
				commitFile.delete();
				// 将录音机置 null
				mr = null;
				// 本地记录
				Answer snswer = new Answer(data.exam, data.question, data.content, data.content_audio, data.create_time, data.modify_time, data.status, data.duration);
				mAnswers.add(0, snswer);
				// 重新填充数据
				initAudioView();
			}

		}, new errorListener());
	}

	// 题提交录音
	private void commitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		// Remaining attempts are shown, e.g. two stored answers gives 5 - 2 = 3.
		builder.setMessage(mActivity.getString(R.string.commit_audition_answer, 5 - mAnswers.size()));
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCustomDialog.dismiss();
				onCommit();
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mCustomDialog = builder.create();
		mCustomDialog.setCancelable(false);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
	}

	/**
	 * Does nothing before thirty seconds. Otherwise it stops the recorder and keeps the duration,
	 * swaps record and confirm for play and commit, and prepares the audition. Both the button and
	 * the four-minute callback call it.
	 */
	protected void confirm() {
		if (isConfirm) {
			recordDialogShowing = false;
			time = mr.stopRecord();
			confirm.setVisibility(View.GONE);
			commit.setVisibility(View.VISIBLE);
			reord.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			audioPrompt.setVisibility(View.GONE);
			playTime.setText(timeLong2String(time));
			playAudio();
		}
	}

	// 录音确认试听
	private void playAudio() {
		// A fresh player for each confirm; it plays only when the play control is clicked.
		audio = new PlayerAudio();
		audio.setAudioUrl(path);
		audio.setOnAudioStateListener(new PlayerAudio.OnAudioStateListener() {

			@Override
			public void onStop() {
				playTime.setText(timeLong2String(time));
				audition.setBackgroundResource(R.drawable.audition);
			}

			@Override
			public void onProgress(int progress) {
				playTime.setText(timeLong2String(time - progress));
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
				// If the recording cannot be played, the play control is hidden and the record
				// view shown again.
				reord.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.reference_answer:
			 	if (haveAudioAnswers)
			 		showAnswerDialog();
			 	else
			 		Toast.makeText(mActivity, "暂无语音答案", Toast.LENGTH_SHORT).show();
				break;
		 case R.id.answer:
			 if (!haveTxtAnswers)
				 Toast.makeText(mActivity, "暂无文本答案", Toast.LENGTH_LONG).show();
			 else {
				 // Shared playback is reset before opening the text answer, which is passed under
				 // "solution".
				 if (mActivity.getAudioView() != null)
					 audioFromNetwrok.reset();
				 Intent intent = new Intent(mActivity, ReferenceAnswerActivity.class);
				 intent.putExtra("solution", mQuestion.answer_text);
				 mActivity.startActivity(intent);
			 }
			break;
		 case R.id.start_respondence:
			 if (startRespondence) {
				 // recordDialogShowing takes the real dialog state, so it stays false when the
				 // recording failed to start.
				 if (!recordDialogShowing) {
					 showRecordDialog();
					 recordDialogShowing = mRecordDialog.isShowing();
				 }
			 } else {
				 Toast.makeText(mActivity, "对不起，您已经提交5次答案，不能再答题", Toast.LENGTH_LONG).show();
			 }
			break;
		}
	}

	/**
	 * A view other than the activity's current one loads its URL and starts. For the same view:
	 * while preparing it resets, after a reset it reloads and starts, and otherwise it toggles
	 * play and pause.
	 */
	private void onAudioViewClick(AudioView mAudioView) {
		String path = mAudioView.getPath();
		if (mAudioView != mActivity.getAudioView()) {
			audioFromNetwrok.setAudioUrl(path);
			mActivity.setAudioView(mAudioView);
			audioFromNetwrok.start();
		} else {
			if (audioFromNetwrok.isPrepare())
				audioFromNetwrok.reset();
			else if(audioFromNetwrok.isReset()) {
				audioFromNetwrok.setAudioUrl(path);
				audioFromNetwrok.start();
			} else
				audioFromNetwrok.switchStartPause();
		}
	}

	/**
	 * Closes the progress dialog and shows the mapped error text. Either session error clears the
	 * login flag and opens login in a new, cleared task.
	 */
	protected class errorListener implements Network.responseErrorListener {
		@Override
		public void onResponseError(int errCode,String errMessage) {
			mActivity.closeProgressDialog();
			Toast.makeText(mActivity, NetworkUtils.ERROR_INFO_MAP.get(errCode), Toast.LENGTH_SHORT).show();
			if (errCode == NetworkUtils.ERROR_CODE_SESSION_ERROR || errCode == NetworkUtils.ERROR_CODE_NO_SESSION) {
				SharePreferenceUtil mSharedUtil = MyApplication.getInstance().getSpUtil();
				mSharedUtil.setLoginStatus(false);
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		}
	}
	/**
	 * Formats milliseconds as mm'ss", e.g. 125000 becomes 125 s and "02'05\"". Minutes are not
	 * capped, so 6000000 gives "100'00\"".
	 */
	private String timeLong2String(long time) {
		String mm,ss;
		time = time / 1000;
		if ((time / 60) < 10)
			mm = "0" + time / 60; 
		else
			mm = "" + time / 60;
		if ((time % 60) < 10) 
			ss = "0" + time % 60;
		else
			ss = "" + time % 60;
		return mm + "'" + ss + "\"";
	}


	@Override
	public void OnAudioClick(AudioView mAudioView) {
		onAudioViewClick(mAudioView);
	}

}

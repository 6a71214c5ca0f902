/*
 * Shows one question from a past interview exam and lets the user answer it by voice. It displays
 * the question text with its category, two lists of audio clips (answers and corrects) laid out in
 * rows of three, and a comment with a rank. A record dialog captures a new answer of at least 30
 * seconds and at most 4 minutes, plays it back, and uploads it as a multipart form; the returned
 * answer is put at the front of the list and the rows are rebuilt. Clip playback goes through a
 * player shared with the activity, which tracks the clip currently playing, and the record and
 * reference dialogs reset that player before they open. Comments are sent with POST the first time
 * and PATCH after that, and every network failure goes through errorListener.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.InterviewHistoryActivity;
import com.garsarel.shangzheng.LoginActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.ReferenceAnswerActivity;
import com.garsarel.shangzheng.bean.Answer;
import com.garsarel.shangzheng.bean.Comment;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.network.FormFile;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.network.Network.responseCommentReportListener;
import com.garsarel.shangzheng.network.Network.responseErrorListener;
import com.garsarel.shangzheng.network.Network.responseUpLodAnswerReportListener;
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.MyMediaRecorder;
import com.garsarel.shangzheng.utils.PlayerAudio;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.utils.TimeUtils;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.CommentDialod;
import com.garsarel.shangzheng.view.CommentDialod.OnSubmitCommentListener;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.RichText;
import com.garsarel.shangzheng.view.ShowComment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试记录内容页
 *
 */
public class InterviewHistoryQuestionPager extends BasePager implements OnClickListener {

	/**
	 * Sent as the "type" field of every answer upload in onCommit.
	 */
	private final static String TYPE = "2";
	/** 录音时间：4分钟 */
	private static final long RECORDLONGTIME = 240 * 1000;
	/** 录音时间： 30秒 */
	private static final long RECORDSHORTTIME = 30 * 1000;
	private LinearLayout answers;
	private LinearLayout corrects;
	private LinearLayout.LayoutParams mAudioViewParams;
	/**
	 * Row layout: full width, with height wrapped to the clips inside it.
	 */
	private LinearLayout.LayoutParams param;
	/**
	 * Horizontal margin on each side of every clip, set in initView so that three clips fill one
	 * row evenly.
	 */
	private int margin;
	private InterviewHistoryActivity activity;
	private int examId;
	private String title;
	/**
	 * Zero-based position of the question; it is shown as index + 1 out of count.
	 */
	private int index;
	private int count;
	private ShowComment showComment;
	private RichText questionContent;
	private Question mQuestion;
	private ArrayList<Answer> mAnswers;
	private ArrayList<Answer> mCorrects;
	/**
	 * Becomes true once the current recording reaches RECORDSHORTTIME; confirm() does nothing
	 * while it is false.
	 */
	private boolean isConfirm = false;
	private View startComment;
	private Comment comment;
	private View commentTitle;
	/**
	 * Both initUrl and initUrlRead clear and refill this one list, so the value they return is
	 * only valid until the next call; initAudioView uses it right away.
	 */
	private ArrayList<ArrayList<Answer>> superUrls;
	/**
	 * Set to false once five or more answers exist, and then the record button only shows a
	 * refusal toast.
	 */
	private boolean startRespondence = true;
	private ImageView start_respondence;
	private TextView confirmState;
	private View confirm;
	private TextView audioPrompt;
	private TextView currentTime;
	private ImageView recordSound;
	private Dialog mRecordDialog;
	/**
	 * Stops the start button from opening a second record dialog while one is already recording.
	 */
	private boolean recordDialogShowing;
	/**
	 * Plays back the local recording in the record dialog; audioAnswer plays the reference answer,
	 * and audioFromNetwrok plays the listed clips.
	 */
	private PlayerAudio audio;
	private PlayerAudioFromNetwork audioAnswer;
	private MyMediaRecorder mr;
	/**
	 * Length in milliseconds of the finished recording, taken from stopRecord; it is used as the
	 * upload duration and as the base of the playback countdown.
	 */
	private long time;
	/**
	 * File path of the current recording. A new path is made for each record dialog.
	 */
	private String path;
	private View commit;
	private File commitFile;
	private TextView playTime;
	private ImageView audition;
	private TextView questionIndex;
	private boolean haveAudioAnswers;
	private boolean haveTxtAnswers;
	private TextView record;
	private TextView read;
	private View play;
	/**
	 * Set when the user taps play in the record dialog, so that commit pauses playback only if it
	 * was started.
	 */
	private boolean isPlayOld;
	private CustomDialog mCustomDialog;
	/**
	 * Player owned by the activity and shared by every pager; the activity remembers which
	 * AudioView it is playing.
	 */
	private PlayerAudioFromNetwork audioFromNetwrok;
	private TextView questionTitle;
	/**
	 * Length of the reference answer audio, read once it has been prepared; the answer dialog
	 * counts down from it.
	 */
	private long answerTime;
	/** 录音的按钮动画 */
	private int[] progressImg = new int[] { R.drawable.record_sound1, R.drawable.record_sound2,
			R.drawable.record_sound3, R.drawable.record_sound4, R.drawable.record_sound5 };
	/**
	 * Recording controls in the record dialog, hidden by confirm() and shown again if playback
	 * fails.
	 */
	private View reord;

	/**
	 * Both answer flags are set before initView, because initView uses them to grey out the answer
	 * buttons; initView then calls initData, so the page is filled in as soon as it is
	 * constructed.
	 */
	public InterviewHistoryQuestionPager(InterviewHistoryActivity activity, int examId, String title, int index,
			int count, Question question, PlayerAudioFromNetwork audio) {
		this.activity = activity;
		this.examId = examId;
		this.title = title;
		this.index = index;
		this.count = count;
		this.audioFromNetwrok = audio;
		mQuestion = question;
		haveAudioAnswers = !TextUtils.isEmpty(question.answer_audio);
		haveTxtAnswers = !TextUtils.isEmpty(question.answer_text);
		initView();
	}

	private void initView() {
		// Width left over after three 52dp clips, split into six equal gaps, one on each side of
		// each clip; for example, a 1080px screen with 52dp = 156px gives (1080 - 468) / 6 =
		// 102px.
		margin = ((activity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(52) * 3) / 6);
		mAudioViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mAudioViewParams.setMargins(margin, 0, margin, 0);
		// Same value as margin; the text answer area gets twice this as its side padding.
		int padding = (activity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(52) * 3) / 6;
		mRootView = View.inflate(activity, R.layout.pager_interview_history_question, null);

		questionTitle = (TextView) mRootView.findViewById(R.id.question_title);
		questionIndex = (TextView) mRootView.findViewById(R.id.question_index);
		questionContent = (RichText) mRootView.findViewById(R.id.question);
		record = (TextView) mRootView.findViewById(R.id.record);
		answers = (LinearLayout) mRootView.findViewById(R.id.answers);
		read = (TextView) mRootView.findViewById(R.id.read);
		corrects = (LinearLayout) mRootView.findViewById(R.id.corrects);
		commentTitle = mRootView.findViewById(R.id.comment_title);

		showComment = (ShowComment) mRootView.findViewById(R.id.show_comment);
		startComment = mRootView.findViewById(R.id.start_comment);
		startComment.setOnClickListener(this);

		start_respondence = (ImageView) mRootView.findViewById(R.id.start_respondence);
		start_respondence.setOnClickListener(this);
		ImageView reference_answer = (ImageView) mRootView.findViewById(R.id.reference_answer);
		reference_answer.setOnClickListener(this);
		if (!haveAudioAnswers) {
			reference_answer.setBackgroundResource(R.drawable.reference_answer_no);
		}
		ImageView answer = (ImageView) mRootView.findViewById(R.id.answer);
		answer.setOnClickListener(this);

		if (!haveTxtAnswers) {
			answer.setBackgroundResource(R.drawable.answer_txt_no);
		}
		LinearLayout answerTxt = (LinearLayout) mRootView.findViewById(R.id.answer_txt);

		answerTxt.setPadding(padding * 2, 0, padding * 2, 0);
		initData();
	}

	/**
	 * Fills the dialog with the existing comment if there is one, and on submit sends a POST when
	 * there is no comment yet, otherwise a PATCH of that comment.
	 */
	private void showCommentDialog() {
		final CommentDialod dialog = new CommentDialod(activity);
		if (comment != null) {
			dialog.setCommentContent(comment.content);
			dialog.setCommentNum(comment.rank);
		}
		dialog.setOnSubmitCommentListener(new OnSubmitCommentListener() {

			@Override
			public void onSubmitComment(String content, int rank) {
				if (comment == null) {
					postComment(content, rank, dialog);
				} else {
					patchComment(content, rank, dialog);
				}
			}

		});

		dialog.show();

	}

	/**
	 * 提交评论
	 */
	private void postComment(String content, int num, final CommentDialod dialog) {
		// The progress dialog is closed either in the response callback or in errorListener.
		activity.showProgressDialog("正在提交");
		// A JSONException is only printed, and the request is still sent with whatever fields were
		// set.
		JSONObject json = new JSONObject();
		try {
			json.put("question", mQuestion.id);
			json.put("exam", examId);
			json.put("rank", num);
			json.put("content", content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mNetWork.postComment(json, new responseCommentReportListener() {

			@Override
			public void onResponse(Comment data) {
				activity.closeProgressDialog();
				if (data != null) {
					// Once the returned comment is stored, later submissions from the dialog go
					// through patchComment.
					comment = data;
					commentTitle.setVisibility(View.VISIBLE);
					showComment.setVisibility(View.VISIBLE);
					showComment.setCommentTime(TimeUtils.getMinuteTime(comment.modify_time));
					showComment.setCommentContent(data.content);
					showComment.setCommentNum(data.rank);
				}
				// The toast and the dismiss run even when data is null; only non-null data updates
				// the comment shown on the page.
				activity.showToast("提交成功");
				dialog.dismiss();
			}
		}, new errorListener());
	}

	/**
	 * 修改评论
	 */
	private void patchComment(String content, int num, final CommentDialod dialog) {
		activity.showProgressDialog("正在提交");
		JSONObject json = new JSONObject();
		try {
			json.put("rank", num);
			json.put("content", content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// comment is non-null here, because showCommentDialog only calls this method when a
		// comment already exists.
		mNetWork.patchComment(comment.id, json, new responseCommentReportListener() {

			@Override
			public void onResponse(Comment data) {
				activity.closeProgressDialog();
				if (data != null) {
					comment = data;
					commentTitle.setVisibility(View.VISIBLE);
					showComment.setVisibility(View.VISIBLE);
					showComment.setCommentTime(TimeUtils.getMinuteTime(comment.modify_time));
					showComment.setCommentContent(data.content);
					showComment.setCommentNum(data.rank);
				}
				activity.showToast("提交成功");
				dialog.dismiss();
			}
		}, new errorListener());
	}

	@Override
	public void initData() {
		questionTitle.setText(title);
		// The category is shown in blue in parentheses before the content; getCategory parses it
		// with Integer.parseInt, so non-numeric text throws NumberFormatException.
		questionContent.setRichText("<font color='#0099ff'>(" + getCategory(mQuestion.category) + ")</font>" + mQuestion.content);
		questionIndex.setText((index + 1) + "/" + count);

		// These are the question's own lists, not copies, so the answer that onCommit adds also
		// appears in mQuestion.answers.
		mAnswers = mQuestion.answers;
		mCorrects = mQuestion.corrects;
		comment = mQuestion.comment;
		if (comment != null) {
			showComment.setVisibility(View.VISIBLE);
			commentTitle.setVisibility(View.VISIBLE);
			showComment.setCommentTime(TimeUtils.getMinuteTime(comment.modify_time));
			showComment.setCommentContent(comment.content);
			showComment.setCommentNum(comment.rank);
		} else {
			showComment.setVisibility(View.GONE);
			commentTitle.setVisibility(View.GONE);
		}
		// initUrlRead runs after the comment block above and hides the comment views again when
		// there are no corrects.
		initAudioView(initUrl(mAnswers), answers);
		initAudioView(initUrlRead(mCorrects), corrects);
	}

	private String getCategory(String category) {
		// Looks up the category name by its number through the application singleton.
		return MyApplication.getInstance().getCategory(Integer.parseInt(category));
	}

	/**
	 * Groups the answers into rows of three.
	 */
	private ArrayList<ArrayList<Answer>> initUrl(ArrayList<Answer> mAnswers) {
		// Besides grouping the answers, this method shows or hides the record label and disables
		// answering once there are five answers. An empty list returns null, and initAudioView
		// then only clears the layout.
		if (mAnswers.size() > 0) {
			record.setVisibility(View.VISIBLE);
			// Four answers still allow recording; the fifth disables it.
			startRespondence = mAnswers.size() < 5 ? true : false;
			if (!startRespondence) {
				start_respondence.setBackgroundResource(R.drawable.start_respondence_no);
			}
		} else {
			record.setVisibility(View.GONE);
			return null;
		}
		if (superUrls == null) {
			superUrls = new ArrayList<ArrayList<Answer>>();
		} else {
			superUrls.clear();
		}
		ArrayList<Answer> chaildUrl = null;
		// Trace for 7 answers: i=0 starts a row, i=2 adds [0..2], i=3 starts a row, i=5 adds
		// [3..5], i=6 starts a row and, being last with 7 % 3 != 0, adds [6]. With exactly 6
		// answers, the last row is added only by the first test, so no row is added twice.
		for (int i = 0; i < mAnswers.size(); i++) {
			if (i % 3 == 0) {
				chaildUrl = new ArrayList<Answer>();
			}
			chaildUrl.add(mAnswers.get(i));
			if ((i + 1) % 3 == 0 && (i + 1) / 3 > 0) {
				superUrls.add(chaildUrl);
			}
			if (i == mAnswers.size() - 1 && (i + 1) % 3 != 0) {
				superUrls.add(chaildUrl);
			}
		}
		return superUrls;
	}

	private ArrayList<ArrayList<Answer>> initUrlRead(ArrayList<Answer> mCorrects) {
		// The comment section and the start_comment button appear only when there are corrects;
		// the grouping below works the same way as in initUrl.
		if (mCorrects.size() > 0) {
			if (comment != null) {
				commentTitle.setVisibility(View.VISIBLE);
				showComment.setVisibility(View.VISIBLE);
			}
			startComment.setVisibility(View.VISIBLE);
			read.setVisibility(View.VISIBLE);
		} else {
			read.setVisibility(View.GONE);
			commentTitle.setVisibility(View.GONE);
			showComment.setVisibility(View.GONE);
			startComment.setVisibility(View.GONE);
			return null;
		}
		if (superUrls == null) {
			superUrls = new ArrayList<ArrayList<Answer>>();
		} else {
			superUrls.clear();
		}
		ArrayList<Answer> chaildUrl = null;
		for (int i = 0; i < mCorrects.size(); i++) {
			if (i % 3 == 0) {
				chaildUrl = new ArrayList<Answer>();
			}
			chaildUrl.add(mCorrects.get(i));
			if ((i + 1) % 3 == 0 && (i + 1) / 3 > 0) {
				superUrls.add(chaildUrl);
			}
			if (i == mCorrects.size() - 1 && (i + 1) % 3 != 0) {
				superUrls.add(chaildUrl);
			}
		}
		return superUrls;
	}

	private void initAudioView(ArrayList<ArrayList<Answer>> superUrls, LinearLayout linearLayout) {
		// Clears the old rows first, so calling this again after an upload rebuilds the layout
		// instead of appending to it.
		linearLayout.removeAllViews();
		if (superUrls != null) {
			for (int i = 0; i < superUrls.size(); i++) {
				LinearLayout ll = new LinearLayout(activity);
				ll.setLayoutParams(param);
				// Each row is a horizontal LinearLayout with 22dp of top padding, holding up to
				// three clips.
				ll.setPadding(0, DensityUtil.dip2px(22), 0, 0);
				for (int j = 0; j < superUrls.get(i).size(); j++) {
					AudioView mAudioView = new AudioView(activity);
					// duration is in seconds and AudioView takes milliseconds.
					mAudioView.setTime(superUrls.get(i).get(j).duration * 1000);
					mAudioView.setPath(superUrls.get(i).get(j).content_audio);
					mAudioView.setDaty(superUrls.get(i).get(j).modify_time);
					// Clip clicks go to this pager's onClick, which passes them to
					// onAudioViewClick.
					mAudioView.setOnClickListener(this);
					mAudioView.setLayoutParams(mAudioViewParams);
					ll.addView(mAudioView);
				}
				linearLayout.addView(ll);
			}
		}
	}

	/**
	 * 显示录音对话框
	 */
	@SuppressLint("InflateParams")
	private void showRecordDialog() {
		// Reset so that each new recording must reach 30 seconds again before it can be confirmed.
		isConfirm = false;
		// If the activity has a clip playing, the shared player is stopped so it does not play
		// over the recording.
		if (activity.getAudioView() != null) {
			audioFromNetwrok.reset();
		}
		// A new .amr file in the external storage root, named by the current time in milliseconds.
		path = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".amr";
		mr = new MyMediaRecorder(path);
		mRecordDialog = new Dialog(activity, R.style.customDialog);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_record, null);
		reord = contentView.findViewById(R.id.record);
		recordSound = (ImageView) contentView.findViewById(R.id.record_sound);
		currentTime = (TextView) contentView.findViewById(R.id.current_time);
		audioPrompt = (TextView) contentView.findViewById(R.id.audio_prompt);
		audioPrompt.setText("录音须超过30秒");
		confirmState = (TextView) contentView.findViewById(R.id.confirm_state);
		play = contentView.findViewById(R.id.play);
		audition = (ImageView) contentView.findViewById(R.id.audition);
		playTime = (TextView) contentView.findViewById(R.id.play_time);
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isPlayOld = true;
				// audio exists at this point, because the play view only becomes visible in
				// confirm(), which also calls playAudio.
				audio.switchStartPause();
			}
		});
		contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mRecordDialog.dismiss();
				recordDialogShowing = false;
				// A stopped recorder has a finished file, which is deleted here; a recorder still
				// running is cancelled instead.
				if (mr.isStop()) {
					File file = new File(path);
					file.delete();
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
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirm();
			}
		});
		commit = contentView.findViewById(R.id.commit);
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isPlayOld) {
					audio.pause();
				}
				commitDialog();
			}
		});
		mRecordDialog.setContentView(contentView);
		mRecordDialog.setCancelable(false);
		mRecordDialog.setCanceledOnTouchOutside(false);
		mr.setSoundAmplitudeListen(new MyMediaRecorder.SoundAmplitudeListen() {

			@Override
			public void amplitude(int amplitude, int gears, int value, long time) {
				// Clamps the level to the last animation frame; for example, a value of 7 uses
				// index 4, the fifth image.
				int temp = (value > progressImg.length - 1) ? progressImg.length - 1 : value;
				recordSound.setBackgroundResource(progressImg[temp]);
				currentTime.setText(timeLong2String(time));
				// At 30 seconds confirm is enabled; at 240 seconds the recording is confirmed
				// automatically.
				if (time >= RECORDSHORTTIME) {
					isConfirm = true;
					confirmState.setEnabled(isConfirm);
					audioPrompt.setText("录音时长为4分钟");
				}
				if (time >= RECORDLONGTIME) {
					confirm();
				}
			}
		});

		// A RuntimeException from the recorder is treated as missing microphone permission. The
		// dialog is never shown, so onClick reads isShowing() as false and the button can be
		// tapped again.
		try {
			mr.startRecord();
		} catch (RuntimeException e) {
			e.printStackTrace();
			mr = null;
			Toast.makeText(activity, "请打开录音权限", Toast.LENGTH_SHORT).show();
			return;
		}

		mRecordDialog.show();
	}

	public void pauseAnswer() {
		// Pauses the reference answer, local playback and any recording in progress; startRecord
		// can resume a paused recording.
		if (audioAnswer != null) {
			audioAnswer.pause();
		}
		if (audio != null && audio.isPlaying()) {
			audio.pause();
		}
		if (mr != null) {
			mr.pauseRecord();
		}
	}

	public void startRecord() {
		// Resumes only a recorder that exists and has not been stopped; if resuming fails, the
		// recorder is dropped.
		if (mr != null && !mr.isStop()) {
			try {
				mr.startRecord();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mr = null;
				Toast.makeText(activity, "请打开录音权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showAnswerDialog() {
		// The answer dialog is shown only in onPrepareFinish, and the progress dialog covers the
		// loading time; on error only a toast appears and the dialog is never shown.
		if (activity.getAudioView() != null) {
			audioFromNetwrok.reset();
		}
		activity.showProgressDialog(activity.getResources().getString(R.string.progress_loading));
		// This local path holds the reference answer URL and hides the recording path field.
		String path = mQuestion.answer_audio;
		audioAnswer = new PlayerAudioFromNetwork();
		final Dialog dialog = new Dialog(activity, R.style.customDialog);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_answer, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		final ImageView playState = (ImageView) contentView.findViewById(R.id.play_state);
		final TextView mCurrentTime = (TextView) contentView.findViewById(R.id.current_time);
		contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Playback is toggled before the player is released, and the field is cleared so
				// that pauseAnswer skips it.
				audioAnswer.switchStartPause();
				audioAnswer.release();
				audioAnswer = null;
			}
		});
		contentView.findViewById(R.id.play).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				audioAnswer.switchStartPause();

			}
		});
		audioAnswer.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

			@Override
			public void onStop() {
				mCurrentTime.setText(timeLong2String(answerTime));
				playState.setBackgroundResource(R.drawable.play_answer);
			}

			@Override
			public void onProgress(int time) {
				// Countdown: with answerTime 90000 and a progress of 30000, 60000 is left and
				// shown as 01'00".
				mCurrentTime.setText(timeLong2String(answerTime - time));
			}

			@Override
			public void onPlaying() {
				playState.setBackgroundResource(R.drawable.pause_answer);
			}

			@Override
			public void onPrepareing() {
			}

			@Override
			public void onPrepareFinish() {
				activity.closeProgressDialog();
				dialog.show();
				// The length is read only once preparation has finished.
				answerTime = audioAnswer.getTime();

			}

			@Override
			public void onPauseing() {
				playState.setBackgroundResource(R.drawable.play_answer);
			}

			@Override
			public void onError() {
				activity.closeProgressDialog();
				Toast.makeText(activity, "暂无语音答案", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelPrepare() {
			}
		});
		audioAnswer.setAudioUrl(path);
		audioAnswer.start();
	}

	private void onCommit() {
		activity.showProgressDialog("正在上传答案");
		commitFile = new File(path);
		// Whole seconds, rounded down; a time of 95800 ms is sent as 95.
		int duration = (int) (time / 1000);
		final Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("exam", examId + "");
		mMap.put("question", mQuestion.id + "");
		mMap.put("type", TYPE);
		mMap.put("duration", duration + "");
		// The recording is sent as the content_audio part, with the name answer.amr and the type
		// audio/amr.
		FormFile file = new FormFile("answer.amr", commitFile, "content_audio", "audio/amr");
		// The network helper is created here if it does not exist yet.
		if (mNetWork == null) {
			mNetWork = new Network();
		}
		mNetWork.postUpLodAnswer(file, mMap, new responseUpLodAnswerReportListener() {

			@Override
			public void onResponse(InterviewCommitAnswer data) {
				activity.closeProgressDialog();
				Toast.makeText(activity, "上传成功", Toast.LENGTH_LONG).show();
				// On success the record dialog is closed, the local file is deleted, and the new
				// answer is put first. initUrl then counts the answers again and may disable
				// recording when they reach five.
				mRecordDialog.dismiss();
				commitFile.delete();
				mr = null;
				Answer snswer = new Answer(data.exam, data.question, data.content, data.content_audio, data.create_time,
						data.modify_time, data.status, data.duration);
				mAnswers.add(0, snswer);
				initAudioView(initUrl(mAnswers), answers);
			}
		}, new errorListener());

	}

	/**
	 * Shared failure handler: it closes the progress dialog and shows the mapped error text. On
	 * either session error it clears the login flag and starts LoginActivity in a new, cleared
	 * task.
	 */
	protected class errorListener implements responseErrorListener {
		@Override
		public void onResponseError(int errorCode, String errorMessage) {
			activity.closeProgressDialog();
			Toast.makeText(activity, NetworkUtils.ERROR_INFO_MAP.get(errorCode), Toast.LENGTH_SHORT).show();
			if (errorCode == NetworkUtils.ERROR_CODE_SESSION_ERROR || errorCode == NetworkUtils.ERROR_CODE_NO_SESSION) {
				SharePreferenceUtil mSharedUtil = MyApplication.getInstance().getSpUtil();
				mSharedUtil.setLoginStatus(false);
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
			}
		}
	}

	private void commitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		// The message gets 5 minus the current number of answers; with two answers already sent,
		// the argument is 3.
		builder.setMessage(activity.getString(R.string.commit_audition_answer, 5 - mAnswers.size()));
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCustomDialog.dismiss();
				onCommit();
			}
		});

		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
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

	protected void confirm() {
		// Has no effect before the 30-second mark. After it, this method stops the recorder, keeps
		// its length, swaps the record controls for play and commit, and sets up playback.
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

	private void playAudio() {
		// Only sets up the player for the recorded file; playback starts when the user taps play.
		audio = new PlayerAudio();
		audio.setAudioUrl(path);
		audio.setOnAudioStateListener(new PlayerAudio.OnAudioStateListener() {

			@Override
			public void onStop() {
				playTime.setText(timeLong2String(time));
				audition.setBackgroundResource(R.drawable.audition);
			}

			@Override
			public void onProgress(int time) {
				// The outer time is named in full because the parameter hides it; the text shows
				// the time left in the recording.
				playTime.setText(timeLong2String(InterviewHistoryQuestionPager.this.time - time));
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
				// If playback fails, the record controls are shown again in place of the play
				// button.
				reord.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// After handling an AudioView, the switch below still runs and goes to default unless the
		// view's id matches one of the cases.
		if (v instanceof AudioView) {
			onAudioViewClick(v);
		}
		switch (v.getId()) {
		case R.id.reference_answer:
			if (haveAudioAnswers) {
				showAnswerDialog();
			} else {
				Toast.makeText(activity, "暂无语音答案", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.answer:
			if (haveTxtAnswers) {
				if (activity.getAudioView() != null) {
					audioFromNetwrok.reset();
				}
				Intent intent = new Intent(activity, ReferenceAnswerActivity.class);
				intent.putExtra("solution", mQuestion.answer_text);
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, "暂无文本答案", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.start_respondence:
			if (startRespondence) {
				if (!recordDialogShowing) {
					showRecordDialog();
					// Set from isShowing(), so if recording failed to start this stays false.
					recordDialogShowing = mRecordDialog.isShowing();
				}
			} else {
				Toast.makeText(activity, "对不起，您已经提交5次答案，不能再答题", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.start_comment:
			showCommentDialog();
			break;
		default:
			break;
		}

	}

	private void onAudioViewClick(View v) {
		AudioView audioView = (AudioView) v;
		String path = audioView.getPath();
		// Four cases: a different clip is loaded, registered with the activity and started; the
		// same clip while preparing is reset; the same clip after a reset is loaded again and
		// started; otherwise playback is toggled.
		if (audioView != activity.getAudioView()) {
			audioFromNetwrok.setAudioUrl(path);
			activity.setAudioView(audioView);
			audioFromNetwrok.start();
		} else if (audioFromNetwrok.isPrepare()) {
			audioFromNetwrok.reset();
		} else if (audioFromNetwrok.isReset()) {
			audioFromNetwrok.setAudioUrl(path);
			audioFromNetwrok.start();
		} else {
			audioFromNetwrok.switchStartPause();
		}
	}

	private String timeLong2String(long time) {
		// Turns milliseconds into mm'ss"; for example, 95800 becomes 95 s and is shown as 01'35".
		// Minutes are padded to two digits, and 100 or more show in full.
		long time1 = time / 1000;
		String mm;
		if ((time1 / 60) < 10) {
			mm = "0" + time1 / 60;
		} else {
			mm = time1 / 60 + "";
		}
		String ss;
		if (time1 % 60 < 10) {
			ss = "0" + time1 % 60;
		} else {
			ss = time1 % 60 + "";
		}
		return mm + "'" + ss + "\"";
	}
}

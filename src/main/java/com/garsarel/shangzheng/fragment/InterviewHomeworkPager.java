/*
 * Shows one interview question as a page: its title, position, rich-text content, the user's
 * recorded answers and the reviewer's corrections as rows of three AudioView items, plus an
 * optional comment. Recording happens in a dialog driven by MyMediaRecorder: it can be confirmed
 * after 30 seconds, stops on its own at 240 seconds, can be previewed with PlayerAudio, and is
 * uploaded through mNetWork. A successful upload puts the answer at the front of the list and
 * rebuilds the rows. New recordings are allowed while fewer than five answers exist. List playback
 * goes through the PlayerAudioFromNetwork passed in, together with the activity's current
 * AudioView, so starting a recording or opening an answer first resets that shared player.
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

import com.garsarel.shangzheng.InterviewHomeworkActivity;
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
import com.garsarel.shangzheng.network.NetworkUtils;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.MyMediaRecorder;
import com.garsarel.shangzheng.utils.PlayerAudio;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.utils.TimeUtils;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.CommentDialod;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.RichText;
import com.garsarel.shangzheng.view.ShowComment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewHomeworkPager extends BasePager implements
		OnClickListener {

	/**
	 * Assigned in initData as references to the question's own lists, so the answer prepended in
	 * onCommit also appears in mQuestion.answers.
	 */
	private ArrayList<Answer> mAnswers;
	private ArrayList<Answer> mReads;

	/**
	 * Null means no comment exists yet; showCommentDialog uses this to choose between posting a
	 * new comment and patching this one.
	 */
	private Comment comment;

	private TextView current_time;

	private TextView confirm_state;

	private View startComment;
	private ShowComment showComment;
	/**
	 * Length of the reference-answer audio, read once preparation finishes; the answer dialog
	 * counts down from it.
	 */
	private long answerTime;

	/** 题目类型 */
	private static final String TYPE = "2";

	private ImageView start_respondence;
	private TextView questionTitle;
	private TextView questionIndex;
	private RichText questionContent;
	private TextView record;
	private LinearLayout answers;
	private TextView read;
	private LinearLayout reads;

	private InterviewHomeworkActivity mActivity;
	private String title;
	private int index;
	private int count;
	private Question mQuestion;

	private LinearLayout.LayoutParams mAudioViewParams;
	private LinearLayout.LayoutParams param;

	/**
	 * Minimum recording length before confirm() does anything, and the length at which the
	 * amplitude callback stops recording on its own.
	 */
	private static final long RECORDSHORTTIME = 30 * 1000;
	private static final long RECORDLONGTIME = 240 * 1000;

	/**
	 * Cleared each time a record dialog opens and set once the recorder reports at least 30
	 * seconds; confirm() is a no-op while it is false.
	 */
	private boolean isConfirm = false;
	/**
	 * Turned false by initAnswers once five answers exist, which blocks the record button and
	 * greys it in initUrl; it stays true while the list is empty.
	 */
	private boolean startRespondence = true;
	private CustomDialog mCustomDialog;
	private Dialog mRecordDialog;
	/**
	 * Recorder for the open record dialog; set to null after cancel, after a failed start and
	 * after a successful upload, so pauseAnswer and startRecord check it first.
	 */
	private MyMediaRecorder mr;
	/**
	 * External-storage .amr file named by the current milliseconds; it is the recorder output, the
	 * preview source and the uploaded file.
	 */
	private String path;
	/**
	 * Recorded length in milliseconds returned by stopRecord; used for the preview countdown and,
	 * divided by 1000, as the uploaded duration.
	 */
	private long time;
	private View confirm;
	private View commit;
	private View reord;
	private ImageView recordSound;
	/**
	 * Indexed by the recorder's level value, which is clamped to 4 so it stays within these five
	 * images.
	 */
	private int[] progressImg = { R.drawable.record_sound1,
			R.drawable.record_sound2, R.drawable.record_sound3,
			R.drawable.record_sound4, R.drawable.record_sound5 };
	private TextView record_time;
	private PlayerAudio audio;
	private View play;
	private ImageView audition;
	/**
	 * Set once the preview has been played, so the commit button knows to pause it before asking
	 * for confirmation.
	 */
	private boolean isPlayOld;
	private int examId;
	private TextView audio_prompt;
	private View commentTitle;
	private int margin;

	/**
	 * The answer-availability flags are computed before initView because initView greys the
	 * reference buttons from them.
	 */
	public InterviewHomeworkPager(InterviewHomeworkActivity activity,
			int examId, String title, int index, int count, Question question,
			PlayerAudioFromNetwork audioFromNetwrok) {
		mActivity = activity;
		this.examId = examId;
		this.title = title;
		this.index = index;
		this.count = count;
		this.audioFromNetwrok = audioFromNetwrok;
		mQuestion = question;
		haveAudioAnswers = !TextUtils.isEmpty(question.answer_audio);
		haveTxtAnswers = !TextUtils.isEmpty(question.answer_text);
		initView();
	}

	private void initView() {
		// Splits the spare width evenly around three 52dp items: if dip2px(52) is 156 on a 1080px
		// screen, (1080 - 468) / 6 = 102, so each item gets 102px on both sides and a row fills
		// the width exactly.
		margin = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil
				.dip2px(52) * 3) / 6;
		mAudioViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mAudioViewParams.setMargins(margin, 0, margin, 0);
		// Same value as margin; the text-answer area is padded by twice this on each side.
		int padding = (mActivity.getWindowManager().getDefaultDisplay()
				.getWidth() - DensityUtil.dip2px(52) * 3) / 6;
		mRootView = View.inflate(mActivity, R.layout.pager_interview_homework,
				null);
		questionTitle = (TextView) mRootView.findViewById(R.id.question_title);
		questionIndex = (TextView) mRootView.findViewById(R.id.question_index);
		questionContent = (RichText) mRootView.findViewById(R.id.question);
		record = (TextView) mRootView.findViewById(R.id.record);
		answers = (LinearLayout) mRootView.findViewById(R.id.answers);
		read = (TextView) mRootView.findViewById(R.id.read);
		reads = (LinearLayout) mRootView.findViewById(R.id.reads);
		commentTitle = mRootView.findViewById(R.id.comment_title);
		showComment = (ShowComment) mRootView.findViewById(R.id.show_comment);
		startComment = mRootView.findViewById(R.id.start_comment);
		startComment.setOnClickListener(this);

		start_respondence = (ImageView) mRootView
				.findViewById(R.id.start_respondence);
		start_respondence.setOnClickListener(this);

		ImageView reference_answer = (ImageView) mRootView
				.findViewById(R.id.reference_answer);
		reference_answer.setOnClickListener(this);
		if (!haveAudioAnswers) {
			reference_answer.setBackgroundResource(R.drawable.reference_answer_no);
		}

		ImageView answer = (ImageView) mRootView.findViewById(R.id.answer);
		answer.setOnClickListener(this);
		if (!haveTxtAnswers) {
			answer.setBackgroundResource(R.drawable.answer_txt_no);
		}
		LinearLayout answerTxt = (LinearLayout) mRootView
				.findViewById(R.id.answer_txt);
		answerTxt.setPadding(padding * 2, 0, padding * 2, 0);
		// Runs after all views are looked up, since initData writes into them.
		initData();
	}

	/**
	 * Pre-fills the dialog from the existing comment; on submit, a null comment means POST,
	 * otherwise PATCH of that comment.
	 */
	private void showCommentDialog() {
		final CommentDialod dialog = new CommentDialod(mActivity);
		if (comment != null) {
			dialog.setCommentContent(comment.content);
			dialog.setCommentNum(comment.rank);
		}
		dialog.setOnSubmitCommentListener(new CommentDialod.OnSubmitCommentListener() {
			@Override
			public void onSubmitComment(String content, int num) {
				if (comment == null) {
					postComment(content, num, dialog);
				} else {
					patchComment(content, num, dialog);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Sends question, exam, rank and content; the returned Comment is kept, so a second submission
	 * from this page becomes a patch.
	 */
	private void postComment(String content, int num, final CommentDialod dialog) {
		// 提交评论
		mActivity.showProgressDialog("正在提交");
		JSONObject json = new JSONObject();
		try {
			json.put("question", mQuestion.id);
			json.put("exam", examId);
			json.put("rank", num);
			json.put("content", content);
		} catch (JSONException e) {
			// A JSON error is only printed; the request is still sent with whatever fields were
			// added.
			e.printStackTrace();
		}
		mNetWork.postComment(json,
				new Network.responseCommentReportListener() {

					@Override
					public void onResponse(Comment data) {
						mActivity.closeProgressDialog();
						if (data != null) {
							comment = data;
							showComment.setVisibility(View.VISIBLE);
							commentTitle.setVisibility(View.VISIBLE);
							showComment.setCommentTime(TimeUtils
									.getMinuteTime(comment.modify_time));
							showComment.setCommentContent(data.content);
							showComment.setCommentNum(data.rank);
						}
						// The success toast and dismissal happen even when the response carries no
						// comment.
						mActivity.showToast("提交成功");
						dialog.dismiss();
					}
				}, new errorListener());
	}

	/**
	 * Sends only rank and content, addressed by comment.id; reached only when comment is non-null.
	 */
	private void patchComment(String content, int num,
			final CommentDialod dialog) {
		// 修改评论
		mActivity.showProgressDialog("正在提交");
		JSONObject json = new JSONObject();
		try {
			json.put("rank", num);
			json.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mNetWork.patchComment(comment.id, json,
				new Network.responseCommentReportListener() {

					@Override
					public void onResponse(Comment data) {
						mActivity.closeProgressDialog();
						if (data != null) {
							comment = data;
							showComment.setVisibility(View.VISIBLE);
							commentTitle.setVisibility(View.VISIBLE);
							showComment.setCommentTime(TimeUtils
									.getMinuteTime(comment.modify_time));
							showComment.setCommentContent(data.content);
							showComment.setCommentNum(data.rank);
						}
						mActivity.showToast("提交成功");
						dialog.dismiss();
					}
				}, new errorListener());
	}

	/**
	 * An empty list hides the "record" label and leaves startRespondence as it was; otherwise the
	 * limit is recomputed and the rows are rebuilt.
	 */
	private void initAnswers() {
		if (mAnswers.size() <= 0) {
			record.setVisibility(View.GONE);
		} else {
			record.setVisibility(View.VISIBLE);
			// For example 4 answers gives true (one more allowed) and 5 gives false.
			startRespondence = mAnswers.size() < 5 ? true : false;
			initAudioView(initUrl(mAnswers), answers);
		}
	}

	/**
	 * The comment area is shown only when corrections exist; because initData calls this last, it
	 * overrides the visibility initData chose from the comment.
	 */
	private void initReads() {
		if (mReads != null && mReads.size() > 0) {
			showComment.setVisibility(View.VISIBLE);
			commentTitle.setVisibility(View.VISIBLE);
			startComment.setVisibility(View.VISIBLE);
			read.setVisibility(View.VISIBLE);
			initAudioView(initUrl(mReads), reads);
		} else {
			read.setVisibility(View.GONE);
			showComment.setVisibility(View.GONE);
			commentTitle.setVisibility(View.GONE);
			startComment.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		questionTitle.setText(title);
		// Prefixes the content with the category name in blue brackets.
		questionContent.setRichText("<font color='#0099ff'>("
				+ getCategory(mQuestion.category) + ")</font>"
				+ mQuestion.content);
		// Index is zero-based, so index 2 of 10 shows "3/10".
		questionIndex.setText((index + 1) + "/" + count);
		mAnswers = mQuestion.answers;
		mReads = mQuestion.corrects;
		comment = mQuestion.comment;
		if (comment == null) {
			showComment.setVisibility(View.GONE);
			commentTitle.setVisibility(View.GONE);
		} else {
			showComment.setCommentTime(TimeUtils
					.getMinuteTime(comment.modify_time));
			showComment.setCommentNum(mQuestion.comment.rank);
			showComment.setCommentContent(mQuestion.comment.content);
		}
		initAnswers();
		initReads();
	}

	private String getCategory(String category) {
		// The category arrives as a numeric string; a non-numeric value makes parseInt throw.
		return MyApplication.getInstance().getCategory(Integer.parseInt(category));
	}

	/**
	 * 初始化答案
	 */
	private ArrayList<ArrayList<Answer>> initUrl(ArrayList<Answer> mAnswers) {
		if (!startRespondence) {
			start_respondence.setBackgroundResource(R.drawable.start_respondence_no);
		}
		ArrayList<ArrayList<Answer>> superUrls = new ArrayList<ArrayList<Answer>>();
		ArrayList<Answer> chalidUrl = null;
		for (int i = 0; i < mAnswers.size(); i++) {
			if (i % 3 == 0) {
				chalidUrl = new ArrayList<Answer>();
			}
			chalidUrl.add(mAnswers.get(i));
			if ((i + 1) % 3 == 0 && (i + 1) / 3 > 0) {
				superUrls.add(chalidUrl);
			}
			if (i == mAnswers.size() - 1 && (i + 1) % 3 != 0) {
				superUrls.add(chalidUrl);
			}
		}
		return superUrls;
	}

	/**
	 * 写入答案和录音
	 * 
	 * @param superUrls
	 */
	private void initAudioView(ArrayList<ArrayList<Answer>> superUrls,
			LinearLayout linearLayout) {
		// Clears old rows first so rebuilding after an upload does not duplicate items.
		linearLayout.removeAllViews();
		if (superUrls != null) {
			for (int i = 0; i < superUrls.size(); i++) {
				LinearLayout ll = new LinearLayout(mActivity);
				ll.setLayoutParams(param);
				ll.setPadding(0, DensityUtil.dip2px(22), 0, 0);
				for (int j = 0; j < superUrls.get(i).size(); j++) {
					AudioView mAudioView = new AudioView(mActivity);
					mAudioView
							.setTime(superUrls.get(i).get(j).duration * 1000);
					mAudioView.setPath(superUrls.get(i).get(j).content_audio);
					mAudioView.setDaty(superUrls.get(i).get(j).modify_time);
					// Clicks reach onClick, which routes AudioView instances to onAudioViewClick.
					mAudioView.setOnClickListener(this);
					mAudioView.setLayoutParams(mAudioViewParams);
					ll.addView(mAudioView);
				}
				linearLayout.addView(ll);
			}
		}
	}

	/**
	 * Builds and wires a fresh record dialog and recorder on each call; the dialog is shown only
	 * after recording has started.
	 */
	@SuppressLint("InflateParams")
	private void showRecordDialog() {
		isConfirm = false;
		// Stops any list audio so it does not overlap the recording.
		if (mActivity.getAudioView() != null) {
			audioFromNetwrok.reset();
		}
		path = Environment.getExternalStorageDirectory() + "/"
				+ System.currentTimeMillis() + ".amr";
		mr = new MyMediaRecorder(path);
		mRecordDialog = new Dialog(mActivity, R.style.customDialog);
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_record, null);
		reord = contentView.findViewById(R.id.record);
		recordSound = (ImageView) contentView.findViewById(R.id.record_sound);
		current_time = (TextView) contentView.findViewById(R.id.current_time);
		audio_prompt = (TextView) contentView.findViewById(R.id.audio_prompt);
		audio_prompt.setText("录音须超过30秒");
		confirm_state = (TextView) contentView.findViewById(R.id.confirm_state);
		play = contentView.findViewById(R.id.play);
		audition = (ImageView) contentView.findViewById(R.id.audition);
		record_time = (TextView) contentView.findViewById(R.id.play_time);
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isPlayOld = true;
				audio.switchStartPause();
			}
		});
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mRecordDialog.dismiss();
						// After confirm the recording is stopped and a file exists, so it is
						// deleted; before that the recorder cancels its own recording.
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
				// Commit is only visible after confirm(), which created audio, so audio is
				// non-null here.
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
			public void amplitude(int amplitude, int db, int value, long time) {
				// A level of 7 becomes 4 and shows record_sound5.
				value = value > 4 ? 4 : value;
				recordSound.setBackgroundResource(progressImg[value]);

				current_time.setText(timeLong2String(time));
				// Every callback past 30 seconds re-enables confirm; at 240 seconds the flag is
				// already true, so confirm() really stops the recorder.
				if (time >= RECORDSHORTTIME) {
					isConfirm = true;
					confirm_state.setEnabled(isConfirm);
					audio_prompt.setText("录音时长为4分钟");
				}
				if (time >= RECORDLONGTIME) {
					confirm();
				}
			}
		});

		// A recorder that cannot start (no microphone permission) shows no dialog and is dropped.
		try {
			mr.startRecord();
		} catch (RuntimeException e) {
			e.printStackTrace();
			mr = null;
			Toast.makeText(mActivity, "请打开录音权限", Toast.LENGTH_SHORT).show();
			return;
		}

		mRecordDialog.show();
	}

	private boolean haveAudioAnswers;

	private boolean haveTxtAnswers;

	private PlayerAudioFromNetwork audioAnswer;

	private PlayerAudioFromNetwork audioFromNetwrok;

	/**
	 * Pauses the reference answer, a playing preview and an active recording.
	 */
	public void pauseAnswer() {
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

	/**
	 * Resumes the recorder paused by pauseAnswer, but only while it has not been stopped by
	 * confirm.
	 */
	public void startRecord() {
		if (mr != null && !mr.isStop()) {

			mr.startRecord();
		}
	}

	@SuppressLint("InflateParams")
	private void showAnswerDialog() {
		if (mActivity.getAudioView() != null) {
			audioFromNetwrok.reset();
		}
		mActivity
				.showProgressDialog(mActivity
						.getResources()
						.getString(R.string.progress_loading));
		// Local variable, so the recording file path in the field is left untouched.
		String path = mQuestion.answer_audio;
		audioAnswer = new PlayerAudioFromNetwork();
		final Dialog dialog = new Dialog(mActivity, R.style.customDialog);
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_answer, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		final ImageView playState = (ImageView) contentView
				.findViewById(R.id.play_state);
		final TextView mCurrentTime = (TextView) contentView
				.findViewById(R.id.current_time);
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Toggles before releasing, then drops the player so pauseAnswer skips it.
						audioAnswer.switchStartPause();
						audioAnswer.release();
						audioAnswer = null;
					}
				});
		contentView.findViewById(R.id.play).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						audioAnswer.switchStartPause();
					}
				});
		audioAnswer.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

			@Override
			public void onError() {
				mActivity.closeProgressDialog();
				Toast.makeText(mActivity, "暂无语音答案", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPlaying() {
				playState.setBackgroundResource(R.drawable.pause_answer);
			}

			@Override
			public void onPrepareing() {
			}

			@Override
			public void onPauseing() {
				playState.setBackgroundResource(R.drawable.play_answer);
			}

			@Override
			public void onStop() {
				mCurrentTime.setText(timeLong2String(answerTime));
				playState.setBackgroundResource(R.drawable.play_answer);
			}

			@Override
			public void onProgress(int currentTime) {
				// Shows remaining time, e.g. answerTime 90000 and currentTime 30000 give
				// "01'00\"".
				mCurrentTime.setText(timeLong2String(answerTime - currentTime));
			}

			@Override
			public void onPrepareFinish() {
				mActivity.closeProgressDialog();
				dialog.show();
				answerTime = audioAnswer.getTime();
			}

			@Override
			public void onCancelPrepare() {
			}

		});
		audioAnswer.setAudioUrl(path);
		audioAnswer.start();
	}

	private File commitFile;

	/**
	 * 提交录音
	 */
	private void onCommit() {
		mActivity.showProgressDialog("正在上传答案");
		commitFile = new File(path);
		// Truncates to whole seconds, e.g. 45678 ms becomes 45.
		int duration = (int) (time / 1000);
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("exam", "" + examId);
		mMap.put("question", "" + mQuestion.id);
		mMap.put("type", TYPE);
		mMap.put("duration", "" + duration);
		FormFile file = new FormFile("answer.amr", commitFile, "content_audio",
				"audio/amr");
		mNetWork.postUpLodAnswer(file, mMap,
				new Network.responseUpLodAnswerReportListener() {
					@Override
					public void onResponse(InterviewCommitAnswer data) {
						mActivity.closeProgressDialog();
						Toast.makeText(mActivity, "上传成功", Toast.LENGTH_LONG)
								.show();
						mRecordDialog.dismiss();
						commitFile.delete();
						mr = null;
						Answer snswer = new Answer(data.exam, data.question,
								data.content, data.content_audio,
								data.create_time, data.modify_time,
								data.status, data.duration);
						// Inserted at index 0 so the newest answer shows first.
						mAnswers.add(0, snswer);
						initAnswers();
						MyApplication.getInstance().setReloadAwaitList(true);
						MyApplication.getInstance().setReloadOverList(true);
					}
				}, new errorListener());
	}

	private void commitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setMessage(mActivity.getString(
				R.string.commit_audition_answer, (5 - mAnswers.size())));
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCustomDialog.dismiss();
						onCommit();
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {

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
	 * Called by the confirm button and automatically at 240 seconds; before 30 seconds it does
	 * nothing, after that it stops recording and swaps the recording controls for playback and
	 * commit.
	 */
	protected void confirm() {
		if (isConfirm) {
			time = mr.stopRecord();
			confirm.setVisibility(View.GONE);
			commit.setVisibility(View.VISIBLE);
			reord.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			audio_prompt.setVisibility(View.GONE);
			record_time.setText(timeLong2String(time));
			playAudio();
		}

	}

	/**
	 * Only prepares the preview player on the local file; playback starts when the play button
	 * toggles it.
	 */
	private void playAudio() {
		audio = new PlayerAudio();
		audio.setAudioUrl(path);
		audio.setOnAudioStateListener(new PlayerAudio.OnAudioStateListener() {

			@Override
			public void onError() {
				// A preview error brings the recording controls back and hides playback.
				reord.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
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
			public void onStop() {
				record_time.setText(timeLong2String(time));
				audition.setBackgroundResource(R.drawable.audition);

			}

			@Override
			public void onProgress(int currentTime) {
				// Counts down, e.g. time 45000 and currentTime 15000 show "00'30\"".
				record_time.setText(timeLong2String(time - currentTime));

			}

		});
	}

	@Override
	public void onClick(View v) {
		// AudioView clicks are handled here and then still go through the switch below.
		if (v instanceof AudioView) {
			onAudioViewClick(v);
		}
		switch (v.getId()) {
		case R.id.reference_answer:// 参考答案
			if (haveAudioAnswers) {
				showAnswerDialog();
			} else {
				Toast.makeText(mActivity, "暂无语音答案", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.answer:// 看答案
			if (haveTxtAnswers) {
				// Stops shared list audio before leaving for the text answer screen.
				if (mActivity.getAudioView() != null) {
					audioFromNetwrok.reset();
				}
				Intent intent = new Intent(mActivity,
						ReferenceAnswerActivity.class);
				intent.putExtra("solution", mQuestion.answer_text);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(mActivity, "暂无文本答案", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.start_respondence:// 开始录音
			if (startRespondence) {
				showRecordDialog();
			} else {
				Toast.makeText(mActivity, "对不起，您已经提交5次答案，不能再答题",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.start_comment:
			showCommentDialog();
			break;
		default:
			break;

		}
	}

	/**
	 * Drives the shared network player from the activity's current AudioView. A different view
	 * switches the source and starts it. The same view while it is loading resets (cancels) it.
	 * After a reset, the same view reloads and starts. Otherwise the same view toggles between
	 * play and pause.
	 */
	private void onAudioViewClick(View v) {
		AudioView audioView = (AudioView) v;
		String path = audioView.getPath();
		if (audioView != mActivity.getAudioView()) {
			audioFromNetwrok.setAudioUrl(path);
			mActivity.setAudioView(audioView);
			audioFromNetwrok.start();
		} else if (audioFromNetwrok.isPrepare()) { // 数据源正在加载中
			audioFromNetwrok.reset(); // 给reset状态
		} else if (audioFromNetwrok.isReset()) { // 状态是reset，重新播放音频
			audioFromNetwrok.setAudioUrl(path);
			audioFromNetwrok.start();
		} else { // 播放中或暂停
			audioFromNetwrok.switchStartPause();
		}
	}

	/**
	 * Formats milliseconds as minutes'seconds", padding each part to two digits; e.g. 125000 gives
	 * 125 s, then "02'05\"". Minutes of 100 or more print in full.
	 */
	private String timeLong2String(long time) {
		long time1 = time / 1000;
		String mm;
		if (time1 / 60 < 10) {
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

	/**
	 * Shared error handler for comment and upload requests: it closes the progress dialog and
	 * shows the message mapped to the code.
	 */
	protected class errorListener implements Network.responseErrorListener {
		@Override
		public void onResponseError(int code, String error) {
			mActivity.closeProgressDialog();
			Toast.makeText(mActivity, NetworkUtils.ERROR_INFO_MAP.get(code),
					Toast.LENGTH_SHORT).show();
			// On a session error it clears the stored login flag and starts LoginActivity with
			// CLEAR_TASK and NEW_TASK, which clears the existing task so the user cannot return to
			// this screen.
			if (code == NetworkUtils.ERROR_CODE_SESSION_ERROR || code == NetworkUtils.ERROR_CODE_NO_SESSION) {
				// 登录失效
				SharePreferenceUtil mSharedUtil = MyApplication.getInstance()
						.getSpUtil();
				mSharedUtil.setLoginStatus(false);
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		}
	}
}

/*
 * Shows one interview question with its recorded answers and correction audio, plays either list
 * from the network, records a new answer of 30 seconds to 4 minutes, and lets the user preview and
 * upload it. It also creates or updates a rated comment. Question data comes from the network by
 * message id, or from the application's cached correction; setData then fills the views and both
 * audio lists. In the record dialog the recorder reports elapsed time, confirm stops it and builds
 * a local preview player, and commit asks for confirmation before onCommit uploads the file. One
 * network player and the one AudioView it is bound to (mAudioView) are shared by both lists, and
 * audioPause, audioStart and onDestroy pause, resume and free the recorder and both players.
 */
package com.garsarel.shangzheng;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.bean.Answer;
import com.garsarel.shangzheng.bean.Comment;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.garsarel.shangzheng.bean.InterviewCorrect;
import com.garsarel.shangzheng.bean.MessageInfo;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.network.FormFile;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.MyMediaRecorder;
import com.garsarel.shangzheng.utils.PlayerAudio;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.utils.TimeUtils;
import com.garsarel.shangzheng.view.AudioListView;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;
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

public class InterviewReadDetailsActivity extends BaseActivity implements
		View.OnClickListener, AudioListView.OnAudioClickListener {
	private static final String TAG = "InterviewReadDetailsActivity";
	/**
	 * Loudness meter frames; the amplitude callback clamps the level to 0..4 to index this
	 * five-entry array.
	 */
	private static int[] progressImg = { R.drawable.record_sound1,
			R.drawable.record_sound2, R.drawable.record_sound3,
			R.drawable.record_sound4, R.drawable.record_sound5 };
	/**
	 * Sent as the "type" form field with every uploaded answer.
	 */
	private static final String TYPE = "2";
	/**
	 * Stays -1 when the intent carries no "messageId", which makes initData use the cached
	 * correction instead of the network.
	 */
	private int messageId;
	private MyMediaRecorder mr;
	/**
	 * path is the file of the current recording, shared by the recorder, the preview player and
	 * the upload; questionId is question.id as a string.
	 */
	private String path, questionId, examId;
	private Dialog mRecordDialog;
	private ImageView recordSound, audition, microphone;
	private TextView playTime, currentTime, confirmState;
	/**
	 * Recording length in milliseconds as returned by stopRecord; shown in the preview and
	 * uploaded in whole seconds.
	 */
	private long time;
	private PlayerAudio audio;
	private Question question;
	private PlayerAudioFromNetwork player;
	/**
	 * The list item last handed to the network player; every player callback updates this view, so
	 * it must be set before the player starts.
	 */
	private AudioView mAudioView;
	/**
	 * Set once the preview has been played, so that commit pauses it before the confirmation
	 * dialog opens.
	 */
	private boolean isPlayOld;
	private View commit, confirm, play, reord, commentTitle, startComment;
	/**
	 * Uploaded answers, newest at index 0; their count caps recording at five answers.
	 */
	private ArrayList<Answer> answerUrls = new ArrayList<Answer>();

	private ArrayList<Answer> readUrls = new ArrayList<Answer>();

	/**
	 * isConfirm turns true once a recording reaches 30 seconds, and confirm() does nothing until
	 * then; recordDialogShowing stops a second record dialog from opening.
	 */
	private boolean isConfirm = false, recordDialogShowing;

	private Comment comment;

	/**
	 * Both limits are compared with the elapsed milliseconds that the recorder's amplitude
	 * callback reports.
	 */
	private static final long RECORDLONGTIME = 240 * 1000;// 4分钟
	private static final long RECORDSHORTTIME = 30 * 1000;// 30秒
	private RichText questionContent;
	private AudioListView answerList, readList;
	private ShowComment showComment;
	private TextView audioPrompt;
	private File commitFile;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_read_details);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		BackBar bar = (BackBar) this.findViewById(R.id.title_bar);
		bar.setTitle("尚政面试批改");
		messageId = this.getIntent().getIntExtra("messageId", -1);
		acquire();
		initView();
		initData();

	}

	/**
	 * Prefills the dialog with the current comment, if any; the submit handler picks create or
	 * update from whether a comment exists at that moment.
	 */
	private void showCommentDialod() {
		final CommentDialod dialog = new CommentDialod(this);
		if (comment != null) {
			dialog.setCommentContent(comment.content);
			dialog.setCommentNum(comment.rank);
		}
		dialog.setOnSubmitCommentListener(new CommentDialod.OnSubmitCommentListener() {

			@Override
			public void onSubmitComment(String content, int num) {
				// no existing comment yet: create one, otherwise update it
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
	 * Sends question, exam, rank and content as JSON; the returned comment is stored, so the next
	 * submit goes through patchComment instead.
	 */
	private void postComment(String content, int num, final CommentDialod dialog) {
		this.showProgressDialog("正在提交");
		JSONObject json = new JSONObject();
		try {
			json.put("question", this.questionId);
			json.put("exam", this.examId);
			json.put("rank", num);
			json.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mNetwork.postComment(json,
				new Network.responseCommentReportListener() {

					@Override
					public void onResponse(Comment data) {
						closeProgressDialog();
						// A null response still shows the success toast and closes the dialog, but
						// it leaves the shown comment unchanged.
						if (data != null) {
							comment = data;
							showComment.setVisibility(View.VISIBLE);
							commentTitle.setVisibility(View.VISIBLE);
							showComment.setCommentTime(TimeUtils
									.getMinuteTime(comment.modify_time));
							showComment.setCommentContent(data.content);
							showComment.setCommentNum(data.rank);

						}
						showToast("提交成功");
						dialog.dismiss();

					}
				}, new errorListener());
	}

	/**
	 * Only reached when a comment exists; comment.id selects it, and only rank and content are
	 * sent.
	 */
	private void patchComment(String content, int num, final CommentDialod dialog) {
		this.showProgressDialog("正在提交");
		JSONObject json = new JSONObject();
		try {
			json.put("rank", num);
			json.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mNetwork.patchComment(comment.id, json,
				new Network.responseCommentReportListener() {

					@Override
					public void onResponse(Comment data) {
						closeProgressDialog();
						if (data != null) {
							comment = data;
							showComment.setVisibility(View.VISIBLE);
							commentTitle.setVisibility(View.VISIBLE);
							showComment.setCommentTime(TimeUtils
									.getMinuteTime(comment.modify_time));
							showComment.setCommentContent(data.content);
							showComment.setCommentNum(data.rank);

						}
						showToast("提交成功");
						dialog.dismiss();

					}
				}, new errorListener());
	}

	@Override
	protected void audioPause() {
		if (player != null) {
			player.pause();
		}
		if (audio != null && audio.isPlaying()) {
			audio.pause();
		}

		if (mr != null) {
			mr.pauseRecord();
		}
	}

	@Override
	protected void audioStart() {
		if (mr != null && !mr.isStop()) {
			try {
				mr.startRecord();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mr = null;
				showToast("请打开录音权限");
			}
		}
	}

	/**
	 * Binds both lists to this activity's click handler and creates the single network player
	 * whose callbacks drive whichever AudioView is in mAudioView.
	 */
	private void initView() {
		questionContent = (RichText) findViewById(R.id.question);
		answerList = (AudioListView) findViewById(R.id.answer_list);
		answerList.setOnAudioClickListener(this);
		readList = (AudioListView) findViewById(R.id.read_list);
		readList.setOnAudioClickListener(this);
		commentTitle = findViewById(R.id.comment_title);
		showComment = (ShowComment) findViewById(R.id.show_comment);
		microphone = (ImageView) findViewById(R.id.microphone);
		microphone.setOnClickListener(this);
		startComment = findViewById(R.id.start_comment);
		startComment.setOnClickListener(this);

		player = new PlayerAudioFromNetwork();
		player.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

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
			public void onPlaying() {
				mAudioView.switchSelect(true);
			}

			@Override
			public void onPauseing() {
				mAudioView.switchSelect(false);
			}

			@Override
			public void onError() {
				Toast.makeText(InterviewReadDetailsActivity.this,
						"加载错误", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onProgress(int currentPosition) {

				mAudioView.setCurrentTime(currentPosition);

			}

			@Override
			public void onCancelPrepare() {
				mAudioView.progressOK();
			}
		});

	}

	private void initData() {
		// A real message id loads details from the server; otherwise the correction cached in the
		// application supplies the question and exam.
		if (messageId > -1) {
			this.showProgressDialog(getResources().getString(
					R.string.progress_loading));
			mNetwork.getInterviewReadDetails(messageId,
					new Network.responseInterviewReadReadDetailsReportListener() {

						@Override
						public void onResponse(MessageInfo data) {

							closeProgressDialog();

							// A null question here makes setData finish the activity.
							question = data.question;
							examId = data.exam_id;
							setData();
						}
					}, new errorListener());
		} else {
			InterviewCorrect.Correct mCorrect = mApplication.getCorrect();
			question = mCorrect.question;
			examId = mCorrect.exam;
			setData();

		}
	}

	/**
	 * Without a question the screen closes; otherwise the comment, question text and both lists
	 * are shown or hidden from the data.
	 */
	private void setData() {
		if (question == null) {
			finish();
		} else {

			questionId = question.id + "";
			comment = question.comment;
			if (comment == null) {
				showComment.setVisibility(View.GONE);
				commentTitle.setVisibility(View.GONE);
			} else {
				showComment.setCommentTime(TimeUtils
						.getMinuteTime(comment.modify_time));
				showComment.setCommentContent(comment.content);
				showComment.setCommentNum(comment.rank);
			}
			// The question text is prefixed with its category name in blue.
			questionContent.setRichText("<font color='#0099ff'>("
					+ getCategory(question.category) + ")</font>"
					+ question.content);
			ArrayList<Answer> answers = question.answers;
			if (answers != null && answers.size() > 0) {
				answerList.setVisibility(View.VISIBLE);
				answerUrls.clear();
				answerUrls.addAll(answers);
				initAnswer();
			} else {
				answerList.setVisibility(View.GONE);
			}
			// The correction recordings reuse the same variable; without any correction audio the
			// comment section and its button are hidden.
			answers = question.corrects;
			if (answers != null && answers.size() > 0) {
				readList.setVisibility(View.VISIBLE);
				if (comment != null) {
					showComment.setVisibility(View.VISIBLE);
					startComment.setVisibility(View.VISIBLE);
					commentTitle.setVisibility(View.VISIBLE);
				}
				readUrls.clear();
				readUrls.addAll(question.corrects);
				initRead();
			} else {
				readList.setVisibility(View.GONE);
				showComment.setVisibility(View.GONE);
				startComment.setVisibility(View.GONE);
				commentTitle.setVisibility(View.GONE);

			}

		}
	}

	private String getCategory(String category) {
		// The category field must hold a number, since Integer.parseInt throws
		// NumberFormatException on anything else.
		return MyApplication.getInstance().getCategory(Integer.parseInt(category));
	}

	private void initRead() {
		readList.setAudioList(readUrls);

	}

	/**
	 * Re-run after each upload so the microphone disappears once the fifth answer is added.
	 */
	private void initAnswer() {
		// at most 5 answers can be recorded
		if (answerUrls.size() >= 5) {
			microphone.setVisibility(View.GONE);
		} else {
			microphone.setVisibility(View.VISIBLE);
		}
		answerList.setAudioList(answerUrls);
	}

	@Override
	protected void onDestroy() {
		// The wake lock is released first, then a recording still going, its preview and the
		// network player, before the base class tears down.
		release();
		if (mr != null) {
			mr.cancelRecord();
		}
		if (audio != null) {
			audio.stop();
		}
		player.release();
		player = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// recordDialogShowing is read from the dialog after showDailog, so it stays false when
		// recording could not start and the dialog was never shown.
		if (v == microphone) {
			if (!recordDialogShowing) {
				showDailog();
				recordDialogShowing = mRecordDialog.isShowing();
			}

		} else if (v.getId() == R.id.start_comment) {
			showCommentDialod();
		}

	}

	@Override
	public void OnAudioClick(AudioView audioView) {
		playReadAduio(audioView);

	}

	/**
	 * A different item loads its URL and starts playing; tapping the same item while it is still
	 * preparing resets the player; after a reset it loads and starts again; otherwise it toggles
	 * play and pause.
	 */
	private void playReadAduio(AudioView audioView) {

		String path = audioView.getPath();

		if (audioView != mAudioView) {
			player.setAudioUrl(path);
			mAudioView = audioView;
            player.start();
		} else if (player.isPrepare()) {
			player.reset();
        } else if(player.isReset()) {
            player.setAudioUrl(path);
            player.start();
		}else{
			player.switchStartPause();
		}
	}

	@SuppressLint("InflateParams")
	private void showDailog() {
		isConfirm = false;
		if (mAudioView != null) {
			player.reset();
		}
		path = Environment.getExternalStorageDirectory() + "/"
				+ System.currentTimeMillis() + ".amr";
		mr = new MyMediaRecorder(path);
		mRecordDialog = new Dialog(this, R.style.customDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_record,
				null);
		reord = view.findViewById(R.id.record);
		recordSound = (ImageView) view.findViewById(R.id.record_sound);
		currentTime = (TextView) view.findViewById(R.id.current_time);
		audioPrompt = (TextView) view.findViewById(R.id.audio_prompt);
		audioPrompt.setText("录音须超过30秒");
		confirmState = (TextView) view.findViewById(R.id.confirm_state);
		play = view.findViewById(R.id.play);
		audition = (ImageView) view.findViewById(R.id.audition);
		playTime = (TextView) view.findViewById(R.id.play_time);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPlayOld = true;
				audio.switchStartPause();

			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mRecordDialog.dismiss();
						recordDialogShowing = false;
						// A stopped recorder has already written the file, so only the file is
						// deleted; a running one is cancelled instead.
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
		confirm = view.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirm();

			}
		});
		commit = view.findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlayOld) {

					audio.pause();
				}
				commitDialog();
			}
		});
		mRecordDialog.setContentView(view);
		mRecordDialog.setCancelable(false);
		mRecordDialog.setCanceledOnTouchOutside(false);
		mr.setSoundAmplitudeListen(new MyMediaRecorder.SoundAmplitudeListen() {

			@Override
			public void amplitude(int max, int db, int level, long timeLong) {

				// Levels above 4 map to the last frame, so a loud input cannot index past the five
				// images.
				int index = level > 4 ? 4 : level;
				recordSound.setBackgroundResource(progressImg[index]);
				currentTime.setText(timeLong2String(timeLong));

				// From 30,000 ms on, confirming is allowed and the prompt switches to the
				// four-minute limit.
				if (timeLong >= RECORDSHORTTIME) {
					isConfirm = true;
					confirmState.setEnabled(timeLong < RECORDSHORTTIME ? false
							: true);
					audioPrompt.setText("录音时长为4分钟");
				}
				// At 240,000 ms the recording stops by itself; isConfirm is already true, because
				// 240,000 is past the 30-second threshold.
				if (timeLong >= RECORDLONGTIME) {

					confirm();
				}

			}

		});
		try {
			mr.startRecord();
		} catch (RuntimeException e) {
			e.printStackTrace();
			mr = null;
			showToast("请打开录音权限");
			return;
		}

		mRecordDialog.show();

	}

	/**
	 * The message shows the remaining slots as 5 minus the uploaded count, so with 2 answers it
	 * says 3; confirming closes both dialogs and uploads.
	 */
	private void commitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getString(R.string.commit_audition_answer, 5
				- answerUrls.size()));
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
		CustomDialog mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	protected void onCommit() {
		// Uploads the recording as "answer.amr" in the "content_audio" part, with exam, question,
		// type and the duration in whole seconds; 95,400 ms is sent as "95".
		this.showProgressDialog("正在上传答案");
		commitFile = new File(path);
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("exam", examId);
		mMap.put("question", questionId);
		mMap.put("type", TYPE);
		mMap.put("duration", time / 1000 + "");
		FormFile file = new FormFile("answer.amr", commitFile, "content_audio",
				"audio/amr");
		mNetwork.postUpLodAnswer(file, mMap,
				new Network.responseUpLodAnswerReportListener() {

					@Override
					public void onResponse(InterviewCommitAnswer data) {
						closeProgressDialog();
						// Marks both lists held by the application for reload, so other screens
						// pick up the new answer.
						mApplication.setReloadAwaitList(true);
						mApplication.setReloadOverList(true);
						showToast("上传成功");
						mRecordDialog.dismiss();
						// After a successful upload the local file is deleted and the answer is
						// put first in the list; initAnswer then checks the five-answer cap again.
						commitFile.delete();
						mr = null;
						answerUrls.add(
								0,
								new Answer(data.exam, data.question,
										data.content, data.content_audio,
										data.create_time, data.modify_time,
										data.status, data.duration));
						initAnswer();

					}
				}, new errorListener());

	}

	private void confirm() {
		// Ignored before 30 seconds; otherwise it stops the recorder, keeps its duration and swaps
		// the record controls for the preview and commit controls.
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
		// Prepares the preview player without starting it; the play button toggles it later.
		audio = new PlayerAudio();
		audio.setAudioUrl(path);
		audio.setOnAudioStateListener(new PlayerAudio.OnAudioStateListener() {

			@Override
			public void onStop() {
				playTime.setText(timeLong2String(time));
				audition.setBackgroundResource(R.drawable.audition);
			}

			@Override
			public void onProgress(int currentPosition) {
				// Counts down the remaining time, so 95,000 ms with 20,000 played shows 75 s as
				// 01'15".
				playTime.setText(timeLong2String(time - currentPosition));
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
				// On a playback error the recording controls return and the preview button is
				// hidden.
				reord.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
			}
		});
	}

	// formats milliseconds as mm'ss"
	private String timeLong2String(long millis) {
		// Seconds are truncated; 75,400 ms gives 75 s, "01'15\"", and minutes are not capped, so
		// 6,000 s gives "100'00\"".
		long second = millis / 1000;
		String mm;
		if (second / 60 < 10) {
			mm = "0" + second / 60;
		} else {
			mm = second / 60 + "";
		}
		String ss;
		if (second % 60 < 10) {
			ss = "0" + second % 60;
		} else {
			ss = second % 60 + "";
		}
		return mm + "'" + ss + "\"";
	}

}

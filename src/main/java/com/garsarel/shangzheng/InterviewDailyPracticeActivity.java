/*
 * Runs a single daily interview question screen. It loads the question over the network, shows its
 * text and the user's earlier recorded answers, and plays those answers or the reference audio
 * answer. It also opens the text answer, records a new audio answer in a dialog and uploads it.
 * Three players divide the playback: player for list entries, audioAnswer for the reference audio,
 * and audio for previewing a fresh recording made by mr. The recording flow runs showRecordDialog,
 * then amplitude callbacks, then confirm, playAudio, commitDialog and onCommit, after which
 * initAudioView refreshes the list. Submissions stop once the question holds five answers.
 */
package com.garsarel.shangzheng;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.bean.Answer;
import com.garsarel.shangzheng.bean.DailyQuestion;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.network.FormFile;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.MyMediaRecorder;
import com.garsarel.shangzheng.utils.PlayerAudio;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.view.AudioListView;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.RichText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterviewDailyPracticeActivity extends BaseActivity
		implements View.OnClickListener, AudioListView.OnAudioClickListener {
	/**
	 * 240000 ms is four minutes; once the recorder reports this much time, confirm() is called and
	 * the recording stops.
	 */
	private static final long RECORDLONGTIME = 240000L;
	/**
	 * 30000 ms is thirty seconds; until a recording reaches it, isConfirm stays false and
	 * confirm() does nothing.
	 */
	private static final long RECORDSHORTTIME = 30000L;
	private ImageView start_respondence, reference_answer, answer;
	private BackBar titleBar;
	private TextView questionTitle;
	private RichText questionContent;
	private AudioListView answersList;
	/**
	 * Five frames indexed by the recorder's grade, which the amplitude callback clamps to 0..4
	 * first.
	 */
	private int[] progressImg = { R.drawable.record_sound1,
			R.drawable.record_sound2, R.drawable.record_sound3,
			R.drawable.record_sound4, R.drawable.record_sound5 };
	/**
	 * Reset to false each time the record dialog opens and set true when the recording passes
	 * RECORDSHORTTIME.
	 */
	private boolean isConfirm = false;
	private Dialog mRecordDialog;
	private ImageView recordSound;
	private View reord, play;
	private TextView currentTime, audioPrompt, confirmState, playTime;
	private MyMediaRecorder mr;
	/**
	 * Length in milliseconds returned by stopRecord, used for the preview countdown and the
	 * uploaded duration.
	 */
	private long time;
	private View confirm, commit;
	/**
	 * File of the current recording, named after the current milliseconds so each dialog writes a
	 * new file.
	 */
	private String path;
	private ImageView audition;
	private PlayerAudio audio;
	/**
	 * Set once the preview has been toggled, so commit pauses it only then.
	 */
	private boolean isPlayOld;
	private File commitFile;
	private ArrayList<Answer> mAnswers;
	private CustomDialog mCustomDialog;
	private Question mQuestion;
	/**
	 * True while the question has fewer than five answers, which gates the record button.
	 */
	private boolean startRespondence;
	private boolean haveAudioAnswers;
	private boolean haveTxtAnswers;
	/**
	 * Reference answer length, read when its player finishes preparing and used to count down.
	 */
	private long answerTime;
	private PlayerAudioFromNetwork audioAnswer;
	private PlayerAudioFromNetwork player;
	/**
	 * List item currently bound to player; onAudioViewClick compares clicks against it.
	 */
	private AudioView mAudioView;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_daily_practice);
		acquire();
		initView();
		initData();
	}

	private void initView() {
		titleBar = (BackBar) findViewById(R.id.title_bar);

		questionTitle = (TextView) findViewById(R.id.question_title);
		// Screen width minus three 48dp slots, split six ways; for a 1080px screen at density 3,
		// (1080 - 144*3) / 6 = 108, giving 216px padding on each side below.
		int width = (getWindowManager().getDefaultDisplay().getWidth() - DensityUtil
				.dip2px(48.0F) * 3)
				/ 6;

		questionContent = (RichText) findViewById(R.id.question);

		answersList = (AudioListView) findViewById(R.id.answers_list);
		answersList.setOnAudioClickListener(InterviewDailyPracticeActivity.this);

		start_respondence = (ImageView) findViewById(R.id.start_respondence);
		start_respondence.setOnClickListener(this);

		reference_answer = (ImageView) findViewById(R.id.reference_answer);
		reference_answer.setOnClickListener(this);
		answer = (ImageView) findViewById(R.id.answer);
		answer.setOnClickListener(this);

		LinearLayout answerTxt = (LinearLayout) findViewById(R.id.answer_txt);
		answerTxt.setPadding(width * 2, 0, width * 2, 0);

	}

	@Override
	protected void audioPause() {
		if (player != null) {
			player.pause();
		}
		if (audio!=null&&audio.isPlaying()) {
			audio.pause();
		}
		if (audioAnswer != null) {
			audioAnswer.pause();
		}
		if (mr != null) {
			mr.pauseRecord();
		}
	}

	@Override
	protected void audioStart() {
		// Resumes only a recorder that exists and has not been stopped; a RuntimeException is
		// taken as missing microphone permission, and the recorder is dropped so later calls skip
		// it.
		if (mr != null && !mr.isStop()) {
			
			try {
				mr.startRecord();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mr = null;
				Toast.makeText(this, "请打开录音权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initData() {
		showProgressDialog(getResources().getString(R.string.progress_loading));
		// A null question closes the screen; otherwise setData fills the views. Network failures
		// go to errorListener.
		mNetwork.getDailyQuestion(
				new Network.responseDailyQuestionReportListener() {
					@Override
					public void onResponse(DailyQuestion data) {
						closeProgressDialog();
						mQuestion = data.question;
						if (mQuestion != null) {
							setData();
						} else {
							finish();
						}
					}
				}, new errorListener());

	}

	private void setData() {
		questionTitle.setText(mQuestion.suite_name);
		haveAudioAnswers = !TextUtils.isEmpty(mQuestion.answer_audio);
		haveTxtAnswers = !TextUtils.isEmpty(mQuestion.answer_text);
		// For example, four answers gives true and five gives false.
		startRespondence = mQuestion.answers.size() < 5;
		if (!startRespondence) {
			start_respondence
					.setBackgroundResource(R.drawable.start_respondence_no);
		}
		if (!haveAudioAnswers) {
			reference_answer
					.setBackgroundResource(R.drawable.reference_answer_no);
		}
		if (!haveTxtAnswers) {
			answer.setBackgroundResource(R.drawable.answer_txt_no);
		}
		titleBar.setTitle("每日一题");
		// mAnswers is the question's own list, so adding to it later also changes
		// mQuestion.answers.size().
		mAnswers = mQuestion.answers;
		initAudioView();
		// Prefixes the content with the category name in blue parentheses.
		questionContent.setRichText("<font color='#0099ff'>("
				+ getCategory(mQuestion.category) + ")</font>"
				+ mQuestion.content);
		player = new PlayerAudioFromNetwork();
		// Every callback acts on mAudioView, the item last clicked; player exists only after a
		// question has loaded.
		player.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

			@Override
			public void onStop() {
				mAudioView.switchSelect(false);
				// Puts the item's display back to its full length after playback stops.
				mAudioView.setTime(mAudioView.getTime());
			}

			@Override
			public void onProgress(int currentPosition) {
				mAudioView.setCurrentTime(currentPosition);
			}

			@Override
			public void onPrepareing() {
				mAudioView.progress();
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
				Toast.makeText(InterviewDailyPracticeActivity.this, "加载错误", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onPrepareFinish() {
				mAudioView.progressOK();
			}

			@Override
			public void onCancelPrepare() {
				mAudioView.progressOK();
			}
		});
	}

	private String getCategory(String key) {

		// The key must be numeric; Integer.parseInt throws NumberFormatException otherwise.
		return MyApplication.getInstance().getCategory(Integer.parseInt(key));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reference_answer:
			if (haveAudioAnswers) {
				showAnswerDialog();
			} else {
				Toast.makeText(this, "暂无语音答案", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.answer:
			if (!haveTxtAnswers) {
				Toast.makeText(this, "暂无文本答案", Toast.LENGTH_LONG).show();
			} else {
				// Stops list playback before leaving, but only once an item has been bound.
				if (mAudioView != null) {
					player.reset();
				}
				Intent intent = new Intent(this, ReferenceAnswerActivity.class);
				intent.putExtra("solution", mQuestion.answer_text);
				startActivity(intent);
			}
			break;
		case R.id.start_respondence:
			if (startRespondence) {
				// Guards against a second dialog; the flag is read from isShowing because
				// showRecordDialog returns without showing when recording fails.
				if (!recordDialogShowing) {
					showRecordDialog();
					recordDialogShowing = mRecordDialog.isShowing();
				}
			} else {
				Toast.makeText(this, "对不起，您已经提交5次答案，不能再答题",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	private boolean recordDialogShowing;

	@Override
	public void OnAudioClick(AudioView audioView) {
		onAudioViewClick(audioView);
	}

	/**
	 * A different item loads its URL and starts. For the same item: while preparing, reset
	 * cancels; after a reset, it reloads and starts; otherwise it toggles play and pause.
	 */
	private void onAudioViewClick(AudioView audioView) {
		String path = audioView.getPath();
		if (audioView != mAudioView) {
			player.setAudioUrl(path);
			mAudioView = audioView;
			player.start();
		} else {
			if (player.isPrepare()) {
				player.reset();
			} else if (player.isReset()) {
				player.setAudioUrl(path);
				player.start();
			} else {
				player.switchStartPause();
			}
		}
	}

	private void showAnswerDialog() {
		if (mAudioView != null) {
			player.reset();
		}
		showProgressDialog(getResources().getString(R.string.progress_loading));
		String path = mQuestion.answer_audio;
		// A fresh player is created each time the dialog opens.
		audioAnswer = new PlayerAudioFromNetwork();

		// The dialog is shown only in onPrepareFinish, so the progress dialog covers the loading;
		// on error only a toast appears.
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_answer, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		final ImageView playState = (ImageView) contentView
				.findViewById(R.id.play_state);
		final TextView mCurrentTime = (TextView) contentView
				.findViewById(R.id.current_time);

		contentView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						audioAnswer.switchStartPause();
						audioAnswer.release();
						// Cleared so onDestroy does not release it a second time.
						audioAnswer = null;
					}
				});

		contentView.findViewById(R.id.play).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						audioAnswer.switchStartPause();
					}
				});

		audioAnswer
				.setOnAudioStateListener(new PlayerAudioFromNetwork.OnAudioStateListener() {

					@Override
					public void onStop() {
						mCurrentTime.setText(timeLong2String(answerTime));
						playState.setBackgroundResource(R.drawable.play_answer);
					}

					@Override
					public void onProgress(int currentPosition) {
						// Counts down; with answerTime 95000 and position 30000, it shows 01'05".
						mCurrentTime
								.setText(timeLong2String(answerTime - currentPosition));
					}

					@Override
					public void onPlaying() {
						playState.setBackgroundResource(R.drawable.pause_answer);
					}

					@Override
					public void onPauseing() {
						playState.setBackgroundResource(R.drawable.play_answer);
					}

					@Override
					public void onPrepareing() {
					}

					@Override
					public void onPrepareFinish() {
						closeProgressDialog();
						dialog.show();
						answerTime = audioAnswer.getTime();
					}

					@Override
					public void onError() {
						closeProgressDialog();
						Toast.makeText(mContext, "暂无语音答案", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancelPrepare() {
					}
				});

		audioAnswer.setAudioUrl(path);
		audioAnswer.start();

	}

	private void showRecordDialog() {
		isConfirm = false;
		if (mAudioView != null) {
			player.reset();
		}
		// Recorded under external storage with an .amr extension.
		path = Environment.getExternalStorageDirectory() + "/"
				+ System.currentTimeMillis() + ".amr";
		mr = new MyMediaRecorder(path);
		mRecordDialog = new Dialog(this, R.style.customDialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_record, null);
		reord = contentView.findViewById(R.id.record);
		recordSound = (ImageView) contentView.findViewById(R.id.record_sound);
		currentTime = (TextView) contentView.findViewById(R.id.current_time);
		audioPrompt = (TextView) contentView.findViewById(R.id.audio_prompt);
		audioPrompt.setText("录音须超过30秒");
		confirmState = (TextView) contentView.findViewById(R.id.confirm_state);
		play = contentView.findViewById(R.id.play);
		audition = (ImageView) contentView.findViewById(R.id.audition);
		playTime = (TextView) contentView.findViewById(R.id.play_time);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isPlayOld = true;
				audio.switchStartPause();
			}
		});

		contentView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mRecordDialog.dismiss();
						recordDialogShowing = false;
						// A stopped recording is already a finished file and is deleted; a running
						// one is cancelled through the recorder.
						if (mr.isStop()) {
							File file = new File(path);
							file.delete();
						} else {
							mr.cancelRecord();
						}
						// Cleared so audioStart and onDestroy leave the discarded recorder alone.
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
			public void onClick(View arg0) {
				confirm();
			}
		});
		commit = contentView.findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isPlayOld) {
					// Stops the preview before the confirmation dialog appears.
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
			public void amplitude(int amplitude, int sensitivity, int grade,
					long time) {
				// Clamps grade so it stays inside progressImg.
				grade = grade > 4 ? 4 : grade;
				recordSound.setBackgroundResource(progressImg[grade]);
				currentTime.setText(timeLong2String(time));
				// From thirty seconds on, the confirm control is enabled and the prompt changes to
				// the four-minute limit.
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
		// Starting throws when permission is missing; the dialog then stays hidden and the guard
		// flag is reset.
		try {
			mr.startRecord();
		} catch (RuntimeException e) {
			e.printStackTrace();
			mr = null;
			showToast("请打开录音权限");
			recordDialogShowing = false;
			return;
		}
		mRecordDialog.show();

	}

	protected void confirm() {
		// Before thirty seconds this is a no-op, so an early tap neither stops nor submits.
		if (isConfirm) {
			recordDialogShowing = false;
			// stopRecord returns the recorded length in milliseconds.
			time = mr.stopRecord();
			confirm.setVisibility(View.GONE);
			commit.setVisibility(View.VISIBLE);
			reord.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			audioPrompt.setVisibility(View.GONE);
			playTime.setText(timeLong2String(time));
			// Only sets up the preview player on path; playing starts when the play button toggles
			// it.
			playAudio();
		}
	}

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
			public void onProgress(int currentPosition) {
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
				// If the preview cannot play, the dialog goes back to its recording view.
				reord.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
			}
		});
	}

	private void commitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// Shows the submissions left; with three answers, 5 - 3 = 2.
		builder.setMessage(getString(R.string.commit_audition_answer,
				5 - mAnswers.size()));
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCustomDialog.dismiss();
						onCommit();
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mCustomDialog = builder.create();
		mCustomDialog.setCancelable(false);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
	}

	protected void onCommit() {
		showProgressDialog("正在上传答案");
		// Whole seconds, truncated; 45900 ms becomes 45.
		int duration = (int) (time / 1000L);
		commitFile = new File(path);
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("question", mQuestion.id + "");
		mMap.put("type", "2");
		mMap.put("duration", duration + "");
		mMap.put("exam_type", "4");// 是每日一题

		FormFile file = new FormFile("answer.amr", commitFile, "content_audio",
				"audio/amr");
		mNetwork.postUpLodAnswer(file, mMap,
				new Network.responseUpLodAnswerReportListener() {
					@Override
					public void onResponse(InterviewCommitAnswer data) {
						closeProgressDialog();
						Toast.makeText(mContext, "上传成功", Toast.LENGTH_LONG).show();
						mRecordDialog.dismiss();
						commitFile.delete();
						mr = null;
						// Built from the server's reply and put first so the newest answer leads
						// the list.
						Answer snswer = new Answer(data.exam, data.question,
								data.content, data.content_audio,
								data.create_time, data.modify_time, data.status,
								data.duration);
						mAnswers.add(0, snswer);
						// Redraws the list and rechecks the cap; after the fifth upload the size
						// is 5, so the record button is disabled.
						initAudioView();
					}
				}, new errorListener());
	}

	private void initAudioView() {
		// With no answers the list is hidden; the button backgrounds were already set in setData.
		if (mAnswers.size() <= 0) {
			answersList.setVisibility(View.GONE);
		} else {
			answersList.setVisibility(View.VISIBLE);
			startRespondence = mQuestion.answers.size() < 5 ? true : false;
			if (!startRespondence) {
				start_respondence
						.setBackgroundResource(R.drawable.start_respondence_no);
			}
			if (!haveAudioAnswers) {
				reference_answer
						.setBackgroundResource(R.drawable.reference_answer_no);
			}
			if (!haveTxtAnswers) {
				answer.setBackgroundResource(R.drawable.answer_txt_no);
			}
			answersList.setAudioList(mAnswers);
		}

	}

	/**
	 * Formats milliseconds as minutes'seconds"; 125000 becomes 125 s, then "02'05\"". Minutes are
	 * not capped at 59.
	 */
	private String timeLong2String(long time) {
		String mm;
		// Integer division drops the leftover milliseconds, so 59999 shows as 00'59".
		time = time / 1000;
		if (time / 60 < 10) {
			mm = "0" + time / 60;
		} else {
			mm = "" + time / 60;
		}
		String ss;
		if (time % 60 < 10) {
			ss = "0" + time % 60;
		} else {
			ss = "" + time % 60;
		}

		return mm + "'" + ss + "\"";
	}

	@Override
	protected void onDestroy() {
		release();
		// a recording still going, its preview and the reference answer end with the screen
		if (mr != null) {
			mr.cancelRecord();
		}
		if (audio != null) {
			audio.stop();
		}
		if (audioAnswer != null) {
			audioAnswer.release();
		}
		
		// player is only created once a question has loaded
		if (player != null) {
			player.release();
		}

		player=null;
		
		
		super.onDestroy();
	}
}

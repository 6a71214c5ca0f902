/*
 * Shows one interview question with two sets of recordings beneath it: the student's answers and
 * the teacher's corrections. It plays any of those recordings from its URL, and it lets the user
 * record a new correction and upload it. The question comes either from the network, when the
 * intent carries a messageId, or from the correction held by the application object. Both
 * recording lists are split into rows of three AudioViews. The view tapped last is kept in
 * mAudioView, and every callback from the network player updates that view. Recording, preview and
 * upload all happen in one dialog and share the fields mr, audio, path and time.
 */
package com.garsarel.shangzheng;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.bean.Answer;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.garsarel.shangzheng.bean.InterviewCorrect;
import com.garsarel.shangzheng.bean.MessageInfo;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.network.FormFile;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.MyMediaRecorder;
import com.garsarel.shangzheng.utils.PlayerAudio;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.BackBar;
import com.garsarel.shangzheng.view.CustomDialog;
import com.garsarel.shangzheng.view.RichText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the click listener for the microphone and for every AudioView it builds,
 * and onClick tells the two apart.
 */
public class InterviewTeacherReadDetailsActivity extends BaseActivity implements
		OnClickListener {
	private InterviewTeacherReadDetailsActivity mActivity;
	private RichText questionContent;
	/**
	 * Both values default to -1 when the intent lacks them, and a messageId above -1 selects the
	 * network path in initData.
	 */
	private int messageId, objId;
	private LinearLayout answers, reads;
	private View student, teacher;

	/**
	 * The order matters: initView has to look up the views and create the player before initData
	 * fills them in. The acquire() call here is matched by release() in onDestroy.
	 */
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_interview_teacher_read_details);
		BackBar mBackBar = (BackBar) findViewById(R.id.title_bar);
		mBackBar.setTitle("启航面试批改");

		Intent intent = getIntent();
		messageId = intent.getIntExtra("messageId", -1);
		objId = intent.getIntExtra("object_id", -1);
		mActivity = this;
		acquire();
		initView();
		initData();
	}

	/**
	 * Pauses all three media sources: the network player, the local preview (only if it is
	 * playing) and the recorder.
	 */
	protected void audioPause() {
		if (player != null) {
			player.pause();
		}
		if (audio != null) {
			if (audio.isPlaying()) {
				audio.pause();
			}
		}
		if (mr != null) {
			mr.pauseRecord();
		}
	}

	/**
	 * Resumes only a recorder that has not been stopped. If startRecord throws, usually because
	 * recording permission is missing, the recorder is dropped and a toast is shown. Playback is
	 * not resumed here.
	 */
	protected void audioStart() {
		if (mr != null && !mr.isStop()) {
			try {
				mr.startRecord();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mr = null;
				Toast.makeText(mActivity, "请打开录音权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private PlayerAudioFromNetwork player;

	private void initView() {
		// Spreads three 52dp views evenly across the screen, with each view getting the margin on
		// both sides. For example, on a 1080px screen where dip2px(52f) gives 156, the margin is
		// (1080 - 468) / 6 = 102, and 3 × (156 + 204) fills the 1080px exactly.
		int margin = (getWindowManager().getDefaultDisplay().getWidth() - (DensityUtil
				.dip2px(52f) * 3)) / 6;
		mAudioViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mAudioViewParams.setMargins(margin, 0, margin, 0);
		questionContent = (RichText) findViewById(R.id.question);
		answers = (LinearLayout) findViewById(R.id.student_answers);
		reads = (LinearLayout) findViewById(R.id.teacher_reads);
		student = findViewById(R.id.student);
		teacher = findViewById(R.id.teacher);
		microphone = (ImageView) findViewById(R.id.microphone);
		microphone.setOnClickListener(this);
		player = new PlayerAudioFromNetwork();
		// Each callback acts on mAudioView, which onAudioViewClick sets before it calls
		// player.start().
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
				Toast.makeText(mContext, "加载错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int currentTime) {
				mAudioView.setCurrentTime(currentTime);
			}

			@Override
			public void onCancelPrepare() {
				mAudioView.progressOK();
			}
		});
	}

	/**
	 * answerUrls and readUrls are the flat lists of recordings; mAnswerUrls and mReadUrls hold the
	 * same items split into rows of three for display.
	 */
	private ArrayList<Answer> answerUrls = new ArrayList<Answer>();
	private ArrayList<ArrayList<Answer>> mAnswerUrls;
	private ArrayList<Answer> readUrls = new ArrayList<Answer>();
	private ArrayList<ArrayList<Answer>> mReadUrls;
	/**
	 * The id that an uploaded correction is sent against; it comes from objId or from the stored
	 * correction.
	 */
	private int id;

	/**
	 * Both branches render the question in the same way. The first fetches the data asynchronously
	 * behind a progress dialog, and the second reads it synchronously from
	 * mApplication.getCorrect().
	 */
	private void initData() {
		if (messageId > -1) {
			showProgressDialog(getResources().getString(
					R.string.progress_loading));
			id = objId;
			mNetwork.getInterviewReadDetails(messageId,
					new Network.responseInterviewReadReadDetailsReportListener() {

						@Override
						public void onResponse(MessageInfo data) {
							closeProgressDialog();
							Question question = data.question;
							questionContent.setRichText("<font color='#0099ff'>("
									+ getCategory(question.category)
									+ ")</font>" + question.content);
							ArrayList<Answer> answers = question.answers;
							if (answers != null && answers.size() > 0) {
								student.setVisibility(View.VISIBLE);
								answerUrls.clear();
								answerUrls.addAll(answers);
								initAnswer();
							} else {
								student.setVisibility(View.GONE);
							}
							ArrayList<Answer> corrects = question.corrects;
							if (corrects != null && corrects.size() > 0) {
								teacher.setVisibility(View.VISIBLE);
								readUrls.clear();
								readUrls.addAll(question.corrects);
								initRead();
							} else {
								teacher.setVisibility(View.GONE);
							}
						}
					}, new errorListener());
		} else {
			InterviewCorrect.Correct mCorrect = mApplication.getCorrect();
			id = mCorrect.id;
			Question question = mCorrect.question;
			questionContent.setRichText("<font color='#0099ff'>("
					+ getCategory(question.category) + ")</font>"
					+ question.content);

			ArrayList<Answer> answers = question.answers;
			if (answers != null && answers.size() > 0) {
				student.setVisibility(View.VISIBLE);
				answerUrls.clear();
				answerUrls.addAll(answers);
				initAnswer();
			} else {
				student.setVisibility(View.GONE);
			}
			ArrayList<Answer> corrects = question.corrects;
			if (corrects != null && corrects.size() > 0) {
				teacher.setVisibility(View.VISIBLE);
				readUrls.clear();
				readUrls.addAll(question.corrects);
				initRead();
			} else {
				teacher.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The category arrives as a string and is parsed to an int, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private String getCategory(String category) {
		return MyApplication.getInstance().getCategory(Integer.parseInt(category));
	}

	/**
	 * Called both on load and after an upload. The microphone is hidden once there are five or
	 * more corrections, and the same limit of five appears in commitDialog's message.
	 */
	private void initRead() {
		if (readUrls.size() > 0) {
			teacher.setVisibility(View.VISIBLE);
		} else {
			teacher.setVisibility(View.GONE);
		}
		if (readUrls.size() >= 5) {
			microphone.setVisibility(View.GONE);
		} else {
			microphone.setVisibility(View.VISIBLE);
		}
		mReadUrls = initUrl(readUrls);
		initAudioView(mReadUrls, reads);
	}

	private void initAnswer() {
		mAnswerUrls = initUrl(answerUrls);
		initAudioView(mAnswerUrls, answers);
	}

	/**
	 * Splits the list into rows of three. For 7 items, indices 0–2 are added at i=2 and 3–5 at
	 * i=5; index 6 starts a new row, which is added at once because it is the last item and 7 % 3
	 * != 0. The result is [[0,1,2],[3,4,5],[6]]. An empty list returns no rows.
	 */
	private ArrayList<ArrayList<Answer>> initUrl(ArrayList<Answer> urls) {
		ArrayList<ArrayList<Answer>> superUrls = new ArrayList<ArrayList<Answer>>();
		ArrayList<Answer> chalidUrl = null;
		for (int i = 0; i < urls.size(); i++) {
			if (i % 3 == 0) {
				chalidUrl = new ArrayList<Answer>();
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

	/**
	 * Clears the container first, so calling this again replaces the rows instead of adding more.
	 * The duration is in seconds and is multiplied by 1000 because setTime takes milliseconds.
	 */
	private void initAudioView(ArrayList<ArrayList<Answer>> superUrls,
			LinearLayout linearLayout) {
		linearLayout.removeAllViews();
		for (int i = 0; i < superUrls.size(); i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(param);
			ll.setPadding(0, DensityUtil.dip2px(22f), 0, 0);
			for (int j = 0; j < superUrls.get(i).size(); j++) {
				AudioView mAudioView = new AudioView(this);
				mAudioView.setTime(superUrls.get(i).get(j).duration * 1000);
				mAudioView.setPath(superUrls.get(i).get(j).content_audio);
				mAudioView.setDaty(superUrls.get(i).get(j).modify_time);
				mAudioView.setOnClickListener(this);
				mAudioView.setLayoutParams(mAudioViewParams);
				ll.addView(mAudioView);
			}
			linearLayout.addView(ll);
		}
	}

	@Override
	protected void onDestroy() {
		// Once the player is released it is set to null, so no click handler may use it after this
		// point.
		release();
		// a recording still going and its preview end with the screen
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
		// recordDialogShowing is set from isShowing() after showDailog returns. If recording
		// failed to start, the dialog was never shown, the flag stays false, and the microphone
		// can be tapped again.
		if (v instanceof AudioView) {
			onAudioViewClick(v);
		} else if (v == microphone && !recordDialogShowing) {
			showDailog();
			recordDialogShowing = mRecordDialog.isShowing();
		}
	}

	/**
	 * Tapping a different view loads its URL and starts it. Tapping the same view again cancels
	 * the load if the player is still preparing, reloads and starts it if the player was reset,
	 * and otherwise toggles between play and pause.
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
			} else {
				if (player.isReset()) {
					player.setAudioUrl(path);
					player.start();
				} else {
					player.switchStartPause();
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showDailog() {
		// isConfirm stays false until 30 seconds have been recorded, so confirm() does nothing
		// before then. Any network playback is reset first so that it does not run during
		// recording. The file is named after the current time in milliseconds.
		isConfirm = false;
		if (mAudioView != null) {
			player.reset();
		}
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
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isPlayOld = true;
				audio.switchStartPause();
			}
		});

		// A stopped recorder has already written a complete file, so that file is deleted. A
		// recorder that is still running is cancelled instead. After either, the recorder and any
		// preview player are discarded.
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mRecordDialog.dismiss();
						recordDialogShowing = false;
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
				// isPlayOld is set only after the preview play button is tapped, so the pause
				// happens only if the preview may be playing.
				if (isPlayOld) {
					audio.pause();
				}
				commitDialog();
			}
		});
		mRecordDialog.setContentView(contentView);
		mRecordDialog.setCancelable(false);
		mRecordDialog.setCanceledOnTouchOutside(false);
		// value is capped at 4 because progressImg has five frames. From 30000 ms the confirm
		// control is enabled and the prompt changes. At 240000 ms confirm() is called
		// automatically.
		mr.setSoundAmplitudeListen(new MyMediaRecorder.SoundAmplitudeListen() {

			@Override
			public void amplitude(int amplitude, int db, int value, long time) {
				int i = value;
				if (i > 4) {
					i = 4;
				}
				recordSound.setBackgroundResource(progressImg[i]);
				currentTime.setText(timeLong2String(time));
				if (time >= RECORDSHORTTIME) {
					isConfirm = true;
					confirmState.setEnabled(time >= RECORDSHORTTIME ? true
							: false);
					audioPrompt.setText("录音时长为4分钟");
				}
				if (time >= RECORDLONGTIME) {
					confirm();
				}
			}
		});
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

	/**
	 * The message shows how many corrections are left. For example, with 2 already uploaded it
	 * formats 5 - 2 = 3.
	 */
	private void commitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getString(R.string.commit_audition_answer,
				5 - readUrls.size()));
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
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * duration is sent in whole seconds using integer division, so a time of 45678 ms is sent as
	 * "45". The recorded file is sent as the form field content_audio, and TYPE is sent as the
	 * field type.
	 */
	protected void onCommit() {
		showProgressDialog("正在上传批改");
		commitFile = new File(path);
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("type", TYPE);
		mMap.put("duration", time / 1000 + "");
		FormFile file = new FormFile("answer.amr", commitFile,
				"content_audio", "audio/amr");
		mNetwork.patchUpLodCorrect(id, file, mMap,
								new Network.responseUpLodAnswerReportListener() {

									@Override
									public void onResponse(
											InterviewCommitAnswer data) {
										closeProgressDialog();
										Toast.makeText(mActivity, "上传成功",
												Toast.LENGTH_LONG).show();

										// These flags are set on the application object before the
										// local file is deleted and the new entry is added to the
										// list.
										mApplication.setReloadAwaitList(true);
										mApplication.setReloadOverList(true);
										mRecordDialog.dismiss();
										mr = null;
										commitFile.delete();
										Answer info = new Answer(data.exam,
												data.question, data.content,
												data.content_audio,
												data.create_time,
												data.modify_time, data.status,
												data.duration);

										// An uploaded entry whose file name matches an existing
										// entry replaces it in place. If nothing matches, the
										// entry is put at the front, and initRead then rebuilds
										// the rows and the microphone's visibility.
										boolean isMatching = false;
										if (readUrls.size() > 0) {
											for (int i = 0; i < readUrls.size(); i++) {
												if (isMatching(
														readUrls.get(i).content_audio,
														info.content_audio)) {
													readUrls.set(i, info);
													isMatching = true;
													break;
												}
											}
											if (!isMatching) {
												readUrls.add(0, info);
											}
										} else {
											readUrls.add(0, info);
										}
										initRead();
									}
								}, new errorListener());
	}

	/**
	 * 确定录音
	 */
	private void confirm() {
		// stopRecord returns the recorded length in milliseconds. That length is kept in time for
		// the duration field and the playback labels. The recording panel is then swapped for the
		// preview panel, and a preview player is prepared.
		if (isConfirm) {
			recordDialogShowing = false;
			time = mr.stopRecord();

			/**
			 * 提交
			 */
			confirm.setVisibility(View.GONE);
			commit.setVisibility(View.VISIBLE);
			/**
			 * 播放
			 */
			reord.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			audioPrompt.setVisibility(View.GONE);
			playTime.setText(timeLong2String(time));
			playAudio();
		}
	}

	/**
	 * Creates a local player for the recorded file. Progress is shown as time remaining (time -
	 * currentTime). On an error the recording panel is shown again.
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

			@Override
			public void onProgress(int currentTime) {
				playTime.setText(timeLong2String(time - currentTime));
			}
		});
	}

	/**
	 * 将毫秒转换为string
	 * 
	 * @param time
	 *            毫秒
	 */
	private String timeLong2String(long time) {
		// Converts milliseconds to whole seconds, then to mm'ss". For example, 125000 gives 125 s,
		// which becomes "02'05\"". Values of 100 minutes or more give three-digit minutes.
		String mm, ss;
		time = time / 1000;
		if (time / 60 < 10) {
			mm = "0" + time / 60;
		} else {
			mm = "" + time / 60;
		}
		if (time % 60 < 10) {
			ss = "0" + time % 60;
		} else {
			ss = "" + time % 60;
		}

		return mm + "'" + ss + "\"";
	}

	/**
	 * Compares the parts of each string from the last "/" onward. A string with no "/" makes
	 * substring(-1) throw StringIndexOutOfBoundsException, and a null string throws
	 * NullPointerException.
	 */
	private boolean isMatching(String str1, String str2) {
		return str1.substring(str1.lastIndexOf("/")).equals(
				str2.substring(str2.lastIndexOf("/")));
	}

	private static final String TYPE = "3";

	private MyMediaRecorder mr;
	private PlayerAudio audio;
	private ImageView audition, microphone, recordSound;
	private TextView currentTime, audioPrompt, confirmState, playTime;
	/**
	 * Five amplitude frames, indexed by the clamped value in the amplitude listener.
	 */
	private static int[] progressImg = { R.drawable.record_sound1,
			R.drawable.record_sound2, R.drawable.record_sound3,
			R.drawable.record_sound4, R.drawable.record_sound5 };

	private Dialog mRecordDialog;
	private View reord, confirm, play, commit;
	private long time;
	private File commitFile;
	private String path;
	/**
	 * Both limits are in milliseconds: 4 minutes for the automatic stop and 30 seconds for the
	 * minimum length.
	 */
	private static final long RECORDLONGTIME = 240000, RECORDSHORTTIME = 30000;
	/**
	 * recordDialogShowing blocks a second dialog from opening, isConfirm allows confirm() once the
	 * minimum length is reached, and isPlayOld records whether the preview has been played.
	 */
	private boolean recordDialogShowing, isConfirm = false, isPlayOld;
	private LinearLayout.LayoutParams param;
	/**
	 * The AudioView tapped last. It is null until the first tap, and showDailog checks for that
	 * before it resets the player.
	 */
	private AudioView mAudioView;
	private LinearLayout.LayoutParams mAudioViewParams;
}

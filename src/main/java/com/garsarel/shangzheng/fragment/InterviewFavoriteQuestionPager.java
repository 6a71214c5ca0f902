/*
 * Builds one page of a saved interview question: the rich-text stem, the user's recorded answers
 * as AudioView clips three to a row, and two buttons that open the reference audio answer in a
 * dialog or the reference text answer in another screen. List clips share one player passed in
 * from outside, while the host remembers which clip view is current, so a tap either starts a new
 * clip or resets or toggles the shared player. The reference audio has its own player, created for
 * each dialog, which pauseAnswer can pause. The constructor sets both answer flags before
 * initView, which reads them and then calls initData.
 */
package com.garsarel.shangzheng.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.shangzheng.BaseActivity;
import com.garsarel.shangzheng.InterviewFavoriteQuestionActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.ReferenceAnswerActivity;
import com.garsarel.shangzheng.bean.Answer;
import com.garsarel.shangzheng.bean.Question;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork;
import com.garsarel.shangzheng.utils.PlayerAudioFromNetwork.OnAudioStateListener;
import com.garsarel.shangzheng.view.AudioView;
import com.garsarel.shangzheng.view.RichText;

import java.util.ArrayList;

/**
 * 我的收藏_面试_我的收藏_题目列表界面
 */
public class InterviewFavoriteQuestionPager extends BasePager implements OnClickListener {

	/**
	 * The screen that shows these pages: it keeps the list clip playing and the progress dialog.
	 */
	public interface Host {
		void setAudioView(AudioView audioView);

		AudioView getAudioView();

		void showProgressDialog(String msg);

		void closeProgressDialog();
	}

	private Question mQuestion;
	private RichText questionContent;
	private BaseActivity mActivity;
	private Host mHost;
	private TextView record;
	private LinearLayout answers;
	private int index;
	private ArrayList<Answer> mAnswers;

	private int margin;
	/**
	 * The answers split into rows of at most three; the list is rebuilt on each initUrl call.
	 */
	private ArrayList<ArrayList<Answer>> superUrls;

	private LinearLayout.LayoutParams mAudioViewParams;
	private LinearLayout.LayoutParams param;
	private boolean haveTxtAnswers;
	private boolean haveAudioAnswers;
	/**
	 * Shared list-clip player; it is reset before either reference answer opens if the host holds
	 * a current clip.
	 */
	private PlayerAudioFromNetwork audioFromNetwrok;
	/**
	 * Created for each reference-answer dialog and set to null when that dialog is cancelled, so
	 * pauseAnswer checks it first.
	 */
	private PlayerAudioFromNetwork audioAnswer;
	/**
	 * Length of the reference audio, read once preparation finishes; progress updates subtract
	 * from it to show the time remaining.
	 */
	private long answerTime;

	/**
	 * Passes the activity both as the screen and as the host.
	 */
	public InterviewFavoriteQuestionPager(InterviewFavoriteQuestionActivity activity, int index, Question question, PlayerAudioFromNetwork audioFromNetwrok) {
		this(activity, activity, index, question, audioFromNetwrok);
	}

	protected InterviewFavoriteQuestionPager(BaseActivity activity, Host host, int index, Question question, PlayerAudioFromNetwork audioFromNetwrok) {
		mActivity = activity;
		mHost = host;
		this.index = index;
		this.audioFromNetwrok = audioFromNetwrok;
		mQuestion = question;
		// An empty or null URL or text means that kind of reference answer is absent; the button
		// is then greyed and a tap shows a toast.
		if (!TextUtils.isEmpty(question.answer_audio)) {
			haveAudioAnswers = true;
		} else {
			haveAudioAnswers = false;
		}
		if (!TextUtils.isEmpty(question.answer_text)) {
			haveTxtAnswers = true;
		} else {
			haveTxtAnswers = false;
		}
		initView();
	}

	private void initView() {
		// 获取间距
		int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		int widthContent = DensityUtil.dip2px(52) * 3;
		// Three clips of 52dp each have a left and a right margin, so six margins share the
		// leftover width; if dip2px(52) gives 156 on a 1080-pixel screen, margin is (1080-468)/6 =
		// 102.
		margin = (screenWidth - widthContent) / 6;
		mAudioViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mAudioViewParams.setMargins(margin, 0, margin, 0);
		mRootView = View.inflate(mActivity, R.layout.pager_interview_favorite_question, null);
		questionContent = (RichText) mRootView.findViewById(R.id.question);
		record = (TextView) mRootView.findViewById(R.id.record);
		answers = (LinearLayout) mRootView.findViewById(R.id.answers);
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
		initData();

	}

	@Override
	public void initData() {
		// getCategory uses Integer.parseInt, which throws NumberFormatException if category is not
		// a decimal number.
		questionContent.setRichText("<font color='#0099ff'>" + "(" + getCategory(mQuestion.category) + ")" + "</font>" + mQuestion.content);// 加载题干
		// A searched question carries no answers list when the user has not answered it.
		mAnswers = mQuestion.answers != null ? mQuestion.answers : new ArrayList<Answer>();
		initAudioView(initUrl(mAnswers), answers);
	}

	//根据题目类别标识符获取标题
	private String getCategory(String category) {
		return MyApplication.getInstance().getCategory(Integer.parseInt(category));

	}

	/**
	 * Groups answers into rows of three: seven answers give rows of 3, 3 and 1; none gives an
	 * empty list.
	 */
	private ArrayList<ArrayList<Answer>> initUrl(ArrayList<Answer> mAnswers) {
		if (superUrls == null) {
			superUrls = new ArrayList<ArrayList<Answer>>();
		} else {
			superUrls.clear();
		}
		ArrayList<Answer> chalidUrl = null;
		for (int i = 0; i < mAnswers.size(); i++) {
			if (i % 3 == 0) {
				chalidUrl = new ArrayList<Answer>();
			}
			chalidUrl.add(mAnswers.get(i));
			// A row is closed after every third answer; the next check closes a shorter last row,
			// so none is added twice.
			if ((i + 1) % 3 == 0 && (i + 1) / 3 > 0) {
				superUrls.add(chalidUrl);
			}
			if (i == mAnswers.size() - 1 && (i + 1) % 3 != 0) {
				superUrls.add(chalidUrl);
			}
		}
		return superUrls;
	}

	private void initAudioView(ArrayList<ArrayList<Answer>> superUrls, LinearLayout linearLayout) {
		// With no answers the "record" label is hidden; the loop below then adds nothing.
		if (superUrls == null || superUrls.size() <= 0) {
			record.setVisibility(View.GONE);
		}

		linearLayout.removeAllViews();
		for (int i = 0; i < superUrls.size(); i++) {
			LinearLayout ll = new LinearLayout(mActivity);
			ll.setLayoutParams(param);
			ll.setPadding(0, DensityUtil.dip2px(22), 0, 0);
			for (int j = 0; j < superUrls.get(i).size(); j++) {
				AudioView mAudioView = new AudioView(mActivity);
				// duration is multiplied by 1000 for setTime, so 12 becomes 12000.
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

	public void pauseAnswer() {
		if (audioAnswer != null) {
			audioAnswer.pause();
		}
	}

	@SuppressLint("InflateParams")
	private void showAnswerDialog() {
		if (mHost.getAudioView() != null) { // 重置暂停的列表音频控件
			audioFromNetwrok.reset();
		}
		// The progress dialog stays up until preparation finishes or fails; the answer dialog
		// itself is shown only on a finished preparation.
		mHost.showProgressDialog(mActivity.getResources().getString(R.string.progress_loading));
		String path = mQuestion.answer_audio;
		audioAnswer = new PlayerAudioFromNetwork();

		// 构造dialog的布局
		final Dialog dialog = new Dialog(mActivity, R.style.customDialog); // 自定义显示的dialog
		// 填充视图
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_answer, null);
		// 设置dialog的内容
		dialog.setContentView(contentView);
		// Neither back nor an outside tap closes it, so the cancel button is the only path that
		// releases the player.
		dialog.setCancelable(false);// 返回键无法取消
		dialog.setCanceledOnTouchOutside(false);

		// 解析音频控件
		final ImageView playState = (ImageView) contentView.findViewById(R.id.play_state);
		final TextView mCurrentTime = (TextView) contentView.findViewById(R.id.current_time);

		contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {// 取消播放,关闭dialog

			@Override
			public void onClick(View arg0) {
				// Dismisses first, then toggles and releases the player before dropping it.
				dialog.dismiss();
				audioAnswer.switchStartPause();
				audioAnswer.release();
				audioAnswer = null;
			}
		});// 结束播放

		contentView.findViewById(R.id.play).setOnClickListener(new OnClickListener() { // 播放按钮的点击事件

					@Override
					public void onClick(View arg0) {
						audioAnswer.switchStartPause();
					}

				});

		audioAnswer.setOnAudioStateListener(new OnAudioStateListener() {

			@Override
			public void onStop() {
				// When playback stops, the label returns to the full length.
				mCurrentTime.setText(timeLong2String(answerTime));
				playState.setBackgroundResource(R.drawable.play_answer);

			}

			@Override
			public void onProgress(int progress) { // 更新剩余时间
				// E.g. answerTime 75000 and progress 15000 show "01'00\"".
				mCurrentTime.setText(timeLong2String(answerTime - progress));

			}

			@Override
			public void onPlaying() { // 正在播放
				playState.setBackgroundResource(R.drawable.pause_answer);

			}

			@Override
			public void onPrepareing() { // 正在准备
			}

			@Override
			public void onPauseing() { // 暂停
				playState.setBackgroundResource(R.drawable.play_answer);

			}

			@Override
			public void onError() { // 加载失败
				// Only the progress dialog closes; the answer dialog was never shown.
				mHost.closeProgressDialog();
				Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onPrepareFinish() {
				mHost.closeProgressDialog();
				dialog.show();
				answerTime = audioAnswer.getTime();

			}

			@Override
			public void onCancelPrepare() {
			}
		});
		// Playback starts asynchronously; the listener above drives both dialogs.
		audioAnswer.setAudioUrl(path);
		audioAnswer.start();
	}

	@Override
	public void onClick(View v) {
		// A clip tap is handled here; the id switch below then runs for every view as well.
		if (v instanceof AudioView) {
			onAudioViewClick(v);
		}
		switch (v.getId()) {
		case R.id.reference_answer:
			if (haveAudioAnswers) {
				showAnswerDialog();
			} else {
				Toast.makeText(mActivity, "暂无语音答案", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.answer:
			if (haveTxtAnswers) {
				if (mHost.getAudioView() != null) { // 重置暂停的列表音频控件
					audioFromNetwrok.reset();
				}
				Intent intent = new Intent(mActivity, ReferenceAnswerActivity.class);
				intent.putExtra("solution", mQuestion.answer_text);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(mActivity, "暂无文本答案", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/*
	 * 播放列表中的语音控件
	 */
	private void onAudioViewClick(View v) {
		AudioView audioView = (AudioView) v;
		String path = audioView.getPath();

		// 判断控件是否为之前没有点过的控件
		if (audioView != mHost.getAudioView()) {
			audioFromNetwrok.setAudioUrl(path);
			mHost.setAudioView(audioView);
			audioFromNetwrok.start();
		} else {
			// Tapping the current clip again: while it is preparing the tap resets the player,
			// after a reset it reloads and starts, otherwise it toggles play and pause.
			if (audioFromNetwrok.isPrepare()) {
				audioFromNetwrok.reset();
			} else if (audioFromNetwrok.isReset()) {
				audioFromNetwrok.setAudioUrl(path);
				audioFromNetwrok.start();
			} else {
				audioFromNetwrok.switchStartPause();
			}
		}

	}

	/**
	 * 将得到的long时间转换为字符串
	 */
	private String timeLong2String(long time) {
		// Milliseconds become whole seconds, then two-digit minutes and seconds, e.g. 75500 gives
		// "01'15\"".
		time = time / 1000;
		String mm = "";
		if (time / 60 < 10) {
			mm = "0" + time / 60;
		} else {
			mm = "" + time / 60;
		}
		String ss = "";
		if (time % 60 < 10) {
			ss = "0" + time % 60;
		} else {
			ss = "" + time % 60;
		}
		return mm + "'" + ss + "\"";
	}
}

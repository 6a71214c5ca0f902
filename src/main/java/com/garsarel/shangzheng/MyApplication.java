/*
 * Holds the preferences helper and the values that screens pass to one another outside an Intent:
 * category names, an image, a photo Uri, two reload flags, and data for the marking and question
 * screens. One screen sets a value and the next reads it back. Nothing is cleared here, so a value
 * stays until it is set again, and all of it lasts only as long as the process.
 */
package com.garsarel.shangzheng;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.garsarel.shangzheng.bean.InterviewCorrect;
import com.garsarel.shangzheng.data.CommitQuestionData;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: the preferences, and what one screen hands to the next outside an Intent.
 */
public class MyApplication extends Application {

	private static final String SHARED_PREFERENCES_NAME = "shangzheng";
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication mInstance;
	private SharePreferenceUtil mSpUtil;
	/**
	 * Starts empty, so getCategory returns null for any id until setCategory has been called.
	 */
	private Map<Integer, String> mCategory = new HashMap<Integer, String>();
	private Drawable mDrawable;
	private Uri mUserPhotoUri;
	private boolean reloadAwaitList;
	private boolean reloadOverList;
	private InterviewCorrect.Correct mCorrect;
	private ArrayList<QuestionChapter> mQuestionChapter;
	private ArrayList<CommitQuestionData> mCommitQuestion;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Synchronized so that two threads cannot each build a helper; the first call creates it and
	 * every later call returns the same one.
	 */
	public synchronized SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, SHARED_PREFERENCES_NAME);
		}
		return mSpUtil;
	}

	/**
	 * Interview category names by id, as HomeActivity loads them.
	 */
	public void setCategory(Map<Integer, String> category) {
		// Keeps the caller's map itself, so later changes to that map show here.
		mCategory = category;
	}

	public String getCategory(int id) {
		return mCategory.get(id);
	}

	/**
	 * A Drawable cannot be put in an Intent extra, so it is handed to FullScreenImageActivity here.
	 */
	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	public Uri getUserPhotoUri() {
		return mUserPhotoUri;
	}

	public void setUserPhotoUri(Uri userPhotoUri) {
		mUserPhotoUri = userPhotoUri;
	}

	/**
	 * The to-do (or awaiting) list must reload.
	 */
	public boolean isReloadAwaitList() {
		return reloadAwaitList;
	}

	public void setReloadAwaitList(boolean reloadAwaitList) {
		this.reloadAwaitList = reloadAwaitList;
	}

	/**
	 * The done (or marked) list must reload.
	 */
	public boolean isReloadOverList() {
		return reloadOverList;
	}

	public void setReloadOverList(boolean reloadOverList) {
		this.reloadOverList = reloadOverList;
	}

	public InterviewCorrect.Correct getCorrect() {
		return mCorrect;
	}

	public void setCorrect(InterviewCorrect.Correct correct) {
		mCorrect = correct;
	}

	public ArrayList<QuestionChapter> getQuestionChapter() {
		return mQuestionChapter;
	}

	public void setQuestionChapter(ArrayList<QuestionChapter> questionChapter) {
		mQuestionChapter = questionChapter;
	}

	public ArrayList<CommitQuestionData> getCommitQuestion() {
		return mCommitQuestion;
	}

	public void setCommitQuestion(ArrayList<CommitQuestionData> commitQuestion) {
		mCommitQuestion = commitQuestion;
	}
}

/*
 * Wraps the server's API for the app. Each public method builds a URL or a JSON body, and get,
 * post, send or upload put the request on one static Volley queue. Every reply passes through
 * listenerOf and deliver, which check errcode and only then run the method's Parser. The parsers
 * turn the data into beans, either with the shared Gson through bean or with helpers such as
 * questions and materials. All shared state is static or kept in SharePreferenceUtil: the queue,
 * the Gson, the session and the user. Every request carries whatever session is stored at the
 * moment it is performed.
 */
package com.garsarel.shangzheng.network;

import com.android.volley.*;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.bean.Comment;
import com.garsarel.shangzheng.bean.CourseList;
import com.garsarel.shangzheng.bean.Course;
import com.garsarel.shangzheng.bean.DailyQuestion;
import com.garsarel.shangzheng.bean.ExaminationChildDetai;
import com.garsarel.shangzheng.bean.ExaminationDetai;
import com.garsarel.shangzheng.bean.ExaminationList;
import com.garsarel.shangzheng.bean.ExaminationReport;
import com.garsarel.shangzheng.bean.HomeWorkList;
import com.garsarel.shangzheng.bean.InterviewCategoryList;
import com.garsarel.shangzheng.bean.InterviewCommitAnswer;
import com.garsarel.shangzheng.bean.InterviewCorrect;
import com.garsarel.shangzheng.bean.InterviewDepartment;
import com.garsarel.shangzheng.bean.InterviewFavoriteCategorys;
import com.garsarel.shangzheng.bean.InterviewHistory;
import com.garsarel.shangzheng.bean.InterviewList;
import com.garsarel.shangzheng.bean.InterviewProvince;
import com.garsarel.shangzheng.bean.InterviewQuestion;
import com.garsarel.shangzheng.bean.InterviewSearch;
import com.garsarel.shangzheng.bean.InterviewSlideshow;
import com.garsarel.shangzheng.bean.MessageInfo;
import com.garsarel.shangzheng.bean.MessageList;
import com.garsarel.shangzheng.bean.MessageMore;
import com.garsarel.shangzheng.bean.User;
import com.garsarel.shangzheng.bean.VersionCheck;
import com.garsarel.shangzheng.data.Answer;
import com.garsarel.shangzheng.data.Exam;
import com.garsarel.shangzheng.data.ExercisesHistory;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionList;
import com.garsarel.shangzheng.data.ExercisesHistoryQuestionSelectAnswer;
import com.garsarel.shangzheng.data.ExercisesReport;
import com.garsarel.shangzheng.data.Province;
import com.garsarel.shangzheng.data.Question;
import com.garsarel.shangzheng.data.QuestionChapter;
import com.garsarel.shangzheng.data.QuestionMaterials;
import com.garsarel.shangzheng.data.QuestionSolution;
import com.garsarel.shangzheng.data.QuestionType;
import com.garsarel.shangzheng.data.Radar;
import com.garsarel.shangzheng.data.UserReport;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.google.gson.Gson;

import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's requests to its server. Every reply is a JSON object whose errcode is 0 on success;
 * any other errcode, and a request that fails, goes to the error listener with its code (the
 * HTTP status, or -1 when there was no answer). The session cookie that signing in (or up, or
 * resetting a forgotten password) returns is kept and sent with every request.
 * Listeners are called on the main thread.
 */
public class Network {

	/** The code given to the error listener when the server could not be reached or read. */
	public static final int ERROR_CODE_NO_RESPONSE = -1;
	/**
	 * The prefix that keepSession looks for at the start of Set-Cookie and strips off, so only the
	 * value after it is stored.
	 */
	private static final String SESSION_COOKIE = "sessionid=";
	/**
	 * Built lazily by getQueue and shared by every Network instance, so creating more instances
	 * does not start more queues.
	 */
	private static RequestQueue mQueue;
	/**
	 * One Gson serves all parsing done in bean; a Gson instance can be reused across calls.
	 */
	private static final Gson mGson = new Gson();

	/**
	 * Gets every failure of a request: a non-zero errcode with its errmsg; an HTTP status or
	 * ERROR_CODE_NO_RESPONSE with Volley's message; or ERROR_CODE_NO_RESPONSE with the JSON error
	 * text when the Parser could not read the data.
	 */
	public interface responseErrorListener {
		void onResponseError(int errorCode, String errorMessage);
	}

	// ---------------------------------------------------------------- account

	public interface responseSignInListener {
		void onResponse();
	}

	public interface responseSignUpSendSmsListener {
		void onResponse();
	}

	public interface responseForgetPasswordSendSmsListener {
		void onResponse();
	}

	public interface responseForgetPasswordVerifySmsListener {
		void onResponse();
	}

	public interface responseForgetPasswordResetListener {
		void onResponse();
	}

	public interface responsePasswordResetListener {
		void onResponse();
	}

	public interface responseFeedbackListener {
		void onResponse();
	}

	public interface responseReviseUserEditReportListener {
		void onResponse(User data);
	}

	public interface responseVersionCheckListener {
		void onResponse(VersionCheck versionCheck);
	}

	/**
	 * json: mobile, password (MD5). Keeps the session and the user.
	 */
	public void postSignIn(final JSONObject json, final responseSignInListener listener, responseErrorListener errorListener) {
		// json is final because the Parser reads the mobile and password from it again once the
		// reply arrives.
		post(NetworkUtils.URL_USER_SIGN_IN, json, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// keepUser runs before the listener, so the screen it opens can already read the
				// stored user. The session was kept earlier, while Volley parsed the reply on its
				// own thread.
				keepUser(json, response.getJSONObject("data"));
				listener.onResponse();
			}
		}, errorListener);
	}

	/**
	 * json: mobile, password (MD5), sms_code. Signs the new user up and in.
	 */
	public void postSignUp(final JSONObject json, final responseSignInListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_USER_SIGN_UP, json, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// Follows the same path as sign-in: the reply's data is the new user, stored
				// together with the phone and password from the request.
				keepUser(json, response.getJSONObject("data"));
				listener.onResponse();
			}
		}, errorListener);
	}

	public void postSignOut() {
		// Both listeners are empty, so the result and any error are dropped. Nothing stored
		// locally, neither session nor user, is cleared here.
		post(NetworkUtils.URL_USER_SIGN_OUT, new JSONObject(), new Parser() {
			public void parse(JSONObject response) {
			}
		}, new responseErrorListener() {
			public void onResponseError(int errorCode, String errorMessage) {
			}
		});
	}

	/**
	 * json: mobile.
	 */
	public void postSignUpSendSms(JSONObject json, final responseSignUpSendSmsListener listener, responseErrorListener errorListener) {
		// Only the errcode matters here; any data in the reply is not read.
		post(NetworkUtils.URL_USER_SIGN_UP_SEND_SMS, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse();
			}
		}, errorListener);
	}

	/**
	 * json: mobile.
	 */
	public void postForgetPasswordSendSms(JSONObject json, final responseForgetPasswordSendSmsListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_USER_FORGET_PASSWORD_SEND_SMS, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse();
			}
		}, errorListener);
	}

	/**
	 * json: mobile, sms_code.
	 */
	public void postForgetPasswordVerifySms(JSONObject json, final responseForgetPasswordVerifySmsListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_USER_FORGET_PASSWORD_VERIFY_SMS, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse();
			}
		}, errorListener);
	}

	/**
	 * json: mobile, sms_code, password, password_again (MD5). Sets the password and signs in.
	 */
	public void postForgetPasswordReset(final JSONObject json, final responseForgetPasswordResetListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_USER_FORGET_PASSWORD_RESET, json, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// keepUser reads the request's password field, so the stored password is the one
				// just set. The new session comes from this reply's cookie.
				keepUser(json, response.getJSONObject("data"));
				listener.onResponse();
			}
		}, errorListener);
	}

	/**
	 * json: password_old, password_new, password_new_again (MD5).
	 */
	public void postPasswordReset(JSONObject json, final responsePasswordResetListener listener, responseErrorListener errorListener) {
		// Only the server's password changes; the password stored in SharePreferenceUtil stays as
		// it was.
		post(NetworkUtils.URL_USER_PASSWORD_RESET, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse();
			}
		}, errorListener);
	}

	/**
	 * json: f_content, f_contact.
	 */
	public void postFeedback(JSONObject json, final responseFeedbackListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_USER_FEEDBACK, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse();
			}
		}, errorListener);
	}

	/**
	 * json: u_nick.
	 */
	public void patchReviseUserNickname(JSONObject json, final responseReviseUserEditReportListener listener, responseErrorListener errorListener) {
		send(Request.Method.PATCH, NetworkUtils.URL_ACCOUNT_USER_EDIT, json, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// The updated user goes only to the listener; the nickname stored in
				// SharePreferenceUtil is not changed here.
				listener.onResponse(bean(response.getJSONObject("data"), User.class));
			}
		}, errorListener);
	}

	/**
	 * Uploads the photo as the user's avatar.
	 */
	public void patchReviseUserPhoto(File photo, final responseReviseUserEditReportListener listener, responseErrorListener errorListener) {
		// The photo is sent as the part named avatar, with no other fields (an empty map).
		upload(Request.Method.PATCH, NetworkUtils.URL_ACCOUNT_USER_EDIT, "avatar", photo, new HashMap<String, String>(), new Parser() {
			public void parse(JSONObject response) throws JSONException {
				listener.onResponse(bean(response.getJSONObject("data"), User.class));
			}
		}, errorListener);
	}

	/**
	 * json: platform, version.
	 */
	public void postVersionCheck(JSONObject json, final responseVersionCheckListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_VERSIONS_CHECK, json, new Parser() {
			public void parse(JSONObject response) {
				// The whole reply is mapped, not its data part, so VersionCheck's fields match the
				// reply's top-level keys; the same holds for the other whole-reply beans below.
				listener.onResponse(bean(response, VersionCheck.class));
			}
		}, errorListener);
	}

	// ---------------------------------------------------------------- messages

	public interface responseMessageMoreReportListener {
		void onResponse(MessageMore data);
	}

	public interface responseMessageListReportListener {
		void onResponse(MessageList data);
	}

	public interface responseInterviewReadReadDetailsReportListener {
		void onResponse(MessageInfo data);
	}

	public void getMessageMore(final responseMessageMoreReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_UTILS_MESSAGES_MORE, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, MessageMore.class));
			}
		}, errorListener);
	}

	public void getMessageList(final responseMessageListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_UTILS_MESSAGES, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, MessageList.class));
			}
		}, errorListener);
	}

	/**
	 * The marked answer a message tells of; reading it marks the message read.
	 */
	public void getInterviewReadDetails(int messageId, final responseInterviewReadReadDetailsReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_UTILS_MESSAGE_INFO_ANSWER + messageId + "/", new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// Uses getJSONObject, so a reply without data reaches the error listener as
				// ERROR_CODE_NO_RESPONSE instead of giving the listener null.
				listener.onResponse(bean(response.getJSONObject("data"), MessageInfo.class));
			}
		}, errorListener);
	}

	// ---------------------------------------------------------------- interview

	public interface responseInterviewCategoryListReportListener {
		void onResponse(InterviewCategoryList data);
	}

	public interface responseInterviewSlideshowReportListener {
		void onResponse(InterviewSlideshow data);
	}

	public interface responseDailyQuestionReportListener {
		void onResponse(DailyQuestion data);
	}

	public interface responseInterviewDepartmentsListReportListener {
		void onResponse(InterviewDepartment data);
	}

	public interface responseInterviewProvincesListReportListener {
		void onResponse(InterviewProvince data);
	}

	public interface responseInterviewListReportListener {
		void onResponse(InterviewList data);
	}

	public interface responseInterviewFavoritesListReportListener {
		void onResponse(InterviewFavoriteCategorys data);
	}

	public interface responseInterviewFavoriteQuestionReportListener {
		void onResponse(InterviewQuestion data);
	}

	public interface responseCollectInterviewReportListener {
		void onResponse(String data);
	}

	public interface responseInterviewQuestionSearchReportListener {
		void onResponse(InterviewSearch data);
	}

	public interface responseInterviewReportListener {
		void onResponse(InterviewQuestion data);
	}

	public interface responseInterviewHistoryListReportListener {
		void onResponse(InterviewHistory data);
	}

	public interface responseHomeWorkListReportListener {
		void onResponse(HomeWorkList data);
	}

	public interface responseUpLodAnswerReportListener {
		void onResponse(InterviewCommitAnswer data);
	}

	public interface responseCommentReportListener {
		void onResponse(Comment data);
	}

	public interface responseInterviewReadAwaitListReportListener {
		void onResponse(InterviewCorrect data);
	}

	public interface responseInterviewReadOverListReportListener {
		void onResponse(InterviewCorrect data);
	}

	public interface responseClassListReportListener {
		void onResponse(ArrayList<Course> data);
	}

	public void getInterviewCategoryList(final responseInterviewCategoryListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_QUESTIONS_CATEGORY, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewCategoryList.class));
			}
		}, errorListener);
	}

	public void getInterviewSlideshow(final responseInterviewSlideshowReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_SLIDESHOW, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewSlideshow.class));
			}
		}, errorListener);
	}

	public void getDailyQuestion(final responseDailyQuestionReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_DAILY_QUESTION, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, DailyQuestion.class));
			}
		}, errorListener);
	}

	public void getInterviewDepartmentsList(final responseInterviewDepartmentsListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_DEPARTMENTS, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewDepartment.class));
			}
		}, errorListener);
	}

	public void getInterviewProvincesList(final responseInterviewProvincesListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_PROVINCES, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewProvince.class));
			}
		}, errorListener);
	}

	/**
	 * The past-paper suites of a province.
	 */
	public void getInterviewProvinceSuites(int provinceId, final responseInterviewListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_PROVINCE_SUITES + "?province=" + provinceId, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewList.class));
			}
		}, errorListener);
	}

	/**
	 * The past-paper suites of a ministry.
	 */
	public void getInterviewDepartmentSuites(int departmentId, final responseInterviewListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_DEPARTMENT_SUITES + "?department=" + departmentId, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewList.class));
			}
		}, errorListener);
	}

	public void getInterviewFavoritesCategorysList(final responseInterviewFavoritesListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_FAVORITE_CATEGORYS, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewFavoriteCategorys.class));
			}
		}, errorListener);
	}

	/**
	 * One page (from 1) of the favourite questions of a category.
	 */
	public void getInterviewFavoriteQuestion(int page, int pageSize, int categoryId, final responseInterviewFavoriteQuestionReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_FAVORITES + "?page=" + page + "&page_size=" + pageSize + "&category=" + categoryId, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewQuestion.class));
			}
		}, errorListener);
	}

	/**
	 * json: question (the question id).
	 */
	public void postFavoriteInterview(JSONObject json, final responseCollectInterviewReportListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_INTERVIEW_FAVORITE, json, new Parser() {
			public void parse(JSONObject response) {
				// On success the listener gets the server's errmsg text, or an empty string when
				// the reply has none.
				listener.onResponse(response.optString("errmsg"));
			}
		}, errorListener);
	}

	public void postRemoveFavoriteInterview(int questionId, final responseCollectInterviewReportListener listener, responseErrorListener errorListener) {
		JSONObject json = new JSONObject();
		// put with a literal key and an int value does not throw; the catch only turns the checked
		// exception into an unchecked one.
		try {
			json.put("question", questionId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		post(NetworkUtils.URL_INTERVIEW_FAVORITE_REMOVE, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(response.optString("errmsg"));
			}
		}, errorListener);
	}

	/**
	 * One page (from 1) of the interview questions that hold the key.
	 */
	public void getInterviewQuestionSearch(String key, int page, int pageSize, final responseInterviewQuestionSearchReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_QUESTIONS_SEARCH + "?key=" + encode(key) + "&page=" + page + "&page_size=" + pageSize, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewSearch.class));
			}
		}, errorListener);
	}

	/**
	 * The questions of a new interview session: those of a suite, or random ones of a category or
	 * of all (-1 means none given); or the questions of a past session (historyId).
	 */
	public void getInterview(int suiteId, int categoryId, int historyId, final responseInterviewReportListener listener, responseErrorListener errorListener) {
		String url;
		// historyId wins over suiteId, and suiteId over categoryId. For example, (5, 7, -1) gives
		// the suite URL with ?suite=5 and ignores category 7, while (-1, -1, -1) gives the plain
		// random URL.
		if (historyId != -1) {
			url = NetworkUtils.URL_INTERVIEW_EXAMS_QUESTIONS + historyId + "/";
		} else if (suiteId != -1) {
			url = NetworkUtils.URL_INTERVIEW_QUESTIONS_SUITE + "?suite=" + suiteId;
		} else if (categoryId != -1) {
			url = NetworkUtils.URL_INTERVIEW_QUESTIONS_RANDOM + "?category=" + categoryId;
		} else {
			url = NetworkUtils.URL_INTERVIEW_QUESTIONS_RANDOM;
		}
		getInterviewQuestion(url, listener, errorListener);
	}

	public void getInterviewHistory(int historyId, responseInterviewReportListener listener, responseErrorListener errorListener) {
		// The same URL as the historyId branch of getInterview.
		getInterviewQuestion(NetworkUtils.URL_INTERVIEW_EXAMS_QUESTIONS + historyId + "/", listener, errorListener);
	}

	public void getInterviewHomeworkQuestion(int homeworkId, responseInterviewReportListener listener, responseErrorListener errorListener) {
		// The homework id is appended as a path segment to the same base URL that getHomeWorkList
		// queries with is_done.
		getInterviewQuestion(NetworkUtils.URL_INTERVIEW_HOMEWORKS + homeworkId + "/", listener, errorListener);
	}

	/**
	 * Shared by the three question loaders: whatever the URL, the whole reply is read as an
	 * InterviewQuestion.
	 */
	private void getInterviewQuestion(String url, final responseInterviewReportListener listener, responseErrorListener errorListener) {
		get(url, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewQuestion.class));
			}
		}, errorListener);
	}

	/**
	 * One page (from 1) of the user's past interview sessions.
	 */
	public void getInterviewHistoryList(int page, int pageSize, final responseInterviewHistoryListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_EXAMS + "?page=" + page + "&page_size=" + pageSize, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewHistory.class));
			}
		}, errorListener);
	}

	/**
	 * One page (from 1) of the user's homework, done (1) or not (0).
	 */
	public void getHomeWorkList(int isDone, int page, int pageSize, responseErrorListener errorListener, final responseHomeWorkListReportListener listener) {
		get(NetworkUtils.URL_INTERVIEW_HOMEWORKS + "?is_done=" + isDone + "&page=" + page + "&page_size=" + pageSize, new Parser() {
			// Unlike the other methods here, this one takes the error listener before the result
			// listener.
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, HomeWorkList.class));
			}
		}, errorListener);
	}

	/**
	 * Uploads a recorded answer with its fields (exam, question, type, duration, exam_type).
	 */
	public void postUpLodAnswer(FormFile file, Map<String, String> params, final responseUpLodAnswerReportListener listener, responseErrorListener errorListener) {
		// The fields in params go as text parts beside the file part, whose field name and file
		// come from the FormFile.
		upload(Request.Method.POST, NetworkUtils.URL_INTERVIEW_ANSWER, file.getParameterName(), file.getFile(), params, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				listener.onResponse(bean(response.getJSONObject("data"), InterviewCommitAnswer.class));
			}
		}, errorListener);
	}

	/**
	 * Uploads a teacher's recorded correction of the answer answerId (fields: type, duration).
	 */
	public void patchUpLodCorrect(int answerId, FormFile file, Map<String, String> params, final responseUpLodAnswerReportListener listener, responseErrorListener errorListener) {
		// Here answerId is a path segment, while NetWorkFile.postUpLodCorrect posts to the bare
		// URL with the file inside RequestParams.
		upload(Request.Method.PATCH, NetworkUtils.URL_INTERVIEW_CORRECT + answerId + "/", file.getParameterName(), file.getFile(), params, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				listener.onResponse(bean(response.getJSONObject("data"), InterviewCommitAnswer.class));
			}
		}, errorListener);
	}

	/**
	 * json: question, exam, rank (1-3), content.
	 */
	public void postComment(JSONObject json, final responseCommentReportListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_INTERVIEW_COMMENT_ADD, json, new Parser() {
			public void parse(JSONObject response) {
				// optJSONObject together with bean means a reply without data gives the listener
				// null instead of an error.
				listener.onResponse(bean(response.optJSONObject("data"), Comment.class));
			}
		}, errorListener);
	}

	/**
	 * json: rank, content.
	 */
	public void patchComment(int commentId, JSONObject json, final responseCommentReportListener listener, responseErrorListener errorListener) {
		// An edit is a PATCH to the comment's own URL, with the comment id as a path segment.
		send(Request.Method.PATCH, NetworkUtils.URL_INTERVIEW_COMMENT_EDIT + commentId + "/", json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response.optJSONObject("data"), Comment.class));
			}
		}, errorListener);
	}

	/**
	 * The answers a teacher has to mark (isCorrecting 0) or has marked (1).
	 */
	public void getInterviewReadAwaitList(int isCorrecting, int type, final responseInterviewReadAwaitListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_CORRECTING + "?is_correcting=" + isCorrecting + "&type=" + type, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewCorrect.class));
			}
		}, errorListener);
	}

	/**
	 * Sends exactly the request that getInterviewReadAwaitList sends; only the listener type
	 * differs, and isCorrecting chooses which list comes back.
	 */
	public void getInterviewReadOverList(int isCorrecting, int type, final responseInterviewReadOverListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_INTERVIEW_CORRECTING + "?is_correcting=" + isCorrecting + "&type=" + type, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, InterviewCorrect.class));
			}
		}, errorListener);
	}

	public void getClassList(int category, final responseClassListReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_UTILS_COURSES + "?category=" + category, new Parser() {
			public void parse(JSONObject response) {
				// Only the results list of the mapped CourseList reaches the listener; the bean's
				// other fields are dropped.
				listener.onResponse(bean(response, CourseList.class).results);
			}
		}, errorListener);
	}

	// ---------------------------------------------------------------- written test

	public interface responseQuestionTypeListener {
		void onResponse(List<QuestionType> dataList);
	}

	public interface responseErrorQuestionTypeListener {
		void onResponse(List<QuestionType> list);
	}

	public interface responseFavoriteQuestionTypeListener {
		void onResponse(List<QuestionType> dataList);
	}

	public interface responseUserDataRadarListener {
		void onResponse(List<Radar> dataList);
	}

	public interface responseUserDataReportListener {
		void onResponse(UserReport data);
	}

	public interface responseExercisesListener {
		/**
		 * exercisesId is the reply's e_id. Materials and questions come in reply order, and a
		 * question's material id matches the id of a QuestionMaterials.
		 */
		void onResponse(int exercisesId, List<QuestionMaterials> materialList, List<Question> questionList);
	}

	public interface responseErrorExercisesListener {
		void onResponse(int exercisesId, List<QuestionMaterials> materialList, List<Question> questionList);
	}

	public interface responseExamListener {
		void onResponse(int exercisesId, List<QuestionMaterials> materialList, List<Question> questionList, List<QuestionChapter> chapterList);
	}

	public interface responseExercisesHistoryQuestionListListener {
		void onResponse(ExercisesHistoryQuestionList questionList);
	}

	public interface responseExercisesHistoryListListener {
		void onResponse(List<ExercisesHistory> live);
	}

	public interface responseExercisesHistoryListReportListener {
		void onResponse(ExercisesReport report);
	}

	public interface responseExaminationListener {
		void onResponse(ExaminationList examinationList);
	}

	public interface responseExaminationListReportListener {
		void onResponse(ExaminationReport info);
	}

	public interface responseExaminationReportListener {
		void onResponse(ExaminationDetai data);
	}

	public interface responseExaminationChileReportListener {
		void onResponse(ExaminationChildDetai data);
	}

	public interface responseProvinceListListener {
		void onResponse(List<Province> dataList);
	}

	public interface responseExamListListener {
		void onResponse(List<Exam> dataList);
	}

	public interface responseFavoriteListener {
		void onResponse();
	}

	public interface responseQuestionFavoriteStatusListener {
		void onResponse(boolean favoriteStatus);
	}

	public interface responseQuestionSearchListener {
		void onResponse(List<Integer> dataList);
	}

	public interface responseSearchQuestionSolutionListener {
		/**
		 * Both lists come from the same data object: the solutions carry material ids that match
		 * entries of materialList.
		 */
		void onResponse(List<QuestionMaterials> materialList, List<QuestionSolution> questionList);
	}

	public interface responseSolutionQuestionListener {
		void onResponse(List<QuestionMaterials> materialList, List<QuestionSolution> questionList);
	}

	public interface responseSuiteSolutionListener {
		void onResponse(List<QuestionMaterials> materialList, List<QuestionSolution> questionList);
	}

	public interface responseFavoriteSolutionListener {
		void onResponse(List<QuestionMaterials> materials, List<QuestionSolution> questions);
	}

	public interface responseExercisesSingleAnswerSubmitListener {
		void onResponse();
	}

	public interface responseExercisesTotalTimeUpdateListener {
		void onResponse();
	}

	public void getQuestionTypeList(final responseQuestionTypeListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_QUESTION_MANAGE_QUESTION_TYPE, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// The full type tree carries no count, so each type's count here is read as 0.
				listener.onResponse(questionTypes(response.getJSONArray("data")));
			}
		}, errorListener);
	}

	/**
	 * The types that hold the user's wrong questions, with their counts.
	 */
	public void getErrorQuestionTypeList(final responseErrorQuestionTypeListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_QUESTION_MANAGE_ERROR_QUESTION_TYPE, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				listener.onResponse(questionTypes(response.getJSONArray("data")));
			}
		}, errorListener);
	}

	/**
	 * The types that hold the user's favourite questions, with their counts.
	 */
	public void getFavoriteQuestionTypeList(final responseFavoriteQuestionTypeListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_FAVORITE_QUESTION_TYPE, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				listener.onResponse(questionTypes(response.getJSONArray("data")));
			}
		}, errorListener);
	}

	public void getUserDataRadar(final responseUserDataRadarListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_USER_DATA_RADAR, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// Every item needs both id and value; one missing key fails the whole reply with
				// ERROR_CODE_NO_RESPONSE.
				JSONArray array = response.getJSONArray("data");
				List<Radar> list = new ArrayList<Radar>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					list.add(new Radar(item.getInt("id"), item.getInt("value")));
				}
				listener.onResponse(list);
			}
		}, errorListener);
	}

	public void getUserDataReport(final responseUserDataReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_USER_DATA_REPORT, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				// All eleven fields are required ints, passed in the constructor's order; one
				// missing or non-numeric field fails the whole report.
				listener.onResponse(new UserReport(data.getInt("total_user_num"), data.getInt("exercise_day"),
						data.getInt("exercise_time"), data.getInt("exercise_count"), data.getInt("answer_count"),
						data.getInt("correct_count"), data.getInt("max_question_count"), data.getInt("count_rank_index"),
						data.getInt("forecast_score"), data.getInt("max_forecast_score"), data.getInt("score_rank_index")));
			}
		}, errorListener);
	}

	/**
	 * A new exercise of the type's questions; type 0 gives a mixed set (smart practice).
	 */
	public void getExercisesList(int questionTypeId, final responseExercisesListener listener, responseErrorListener errorListener) {
		// 0 selects the smart-practice URL with no query. Any other type is appended as a query;
		// for example, 20000 gives URL_EXERCISES_CLASSIFY_LIST plus ?question_type=20000.
		String url = questionTypeId == 0 ? NetworkUtils.URL_EXERCISES_LIST
				: NetworkUtils.URL_EXERCISES_CLASSIFY_LIST + "?question_type=" + questionTypeId;
		get(url, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				// e_id is the new exercise's id. Later calls such as
				// postExercisesSingleAnswerSubmit and postExercisesTotalTimeUpdate send it back as
				// e_id.
				listener.onResponse(data.getInt("e_id"), materials(data), questions(data));
			}
		}, errorListener);
	}

	/**
	 * A new exercise of the user's wrong questions of the type.
	 */
	public void getErrorExercisesList(int questionTypeId, final responseErrorExercisesListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_ERROR_CLASSIFY_LIST + "?question_type=" + questionTypeId, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				// Same data layout as getExercisesList, so the same materials and questions
				// helpers read it.
				listener.onResponse(data.getInt("e_id"), materials(data), questions(data));
			}
		}, errorListener);
	}

	/**
	 * A new exercise of a past paper or mock exam, with its chapters.
	 */
	public void getExam(int examId, final responseExamListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_OLD_EXAM_CONTENT + "?qs_id=" + examId, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				// chapters gives an empty list when the reply has none, so the listener never gets
				// null for it.
				listener.onResponse(data.getInt("e_id"), materials(data), questions(data), chapters(data));
			}
		}, errorListener);
	}

	/**
	 * An unfinished exercise as it was left: questions, answers, time and last question.
	 */
	public void getExercisesHistoryQuestionList(int exercisesId, final responseExercisesHistoryQuestionListListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_HISTORY_QUESTION_LIST + "?e_id=" + exercisesId, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				// answers is required. qs_id, read below with optInt, becomes 0 when absent.
				JSONArray array = data.getJSONArray("answers");
				ArrayList<ExercisesHistoryQuestionSelectAnswer> answers = new ArrayList<ExercisesHistoryQuestionSelectAnswer>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					answers.add(new ExercisesHistoryQuestionSelectAnswer(item.getInt("q_id"), item.getString("q_answer")));
				}
				// The constructor takes the last question id and the total time first; keep this
				// argument order in step with ExercisesHistoryQuestionList.
				listener.onResponse(new ExercisesHistoryQuestionList(data.getInt("last_question_id"), data.getInt("total_time"),
						materials(data), questions(data), answers, chapters(data), data.optInt("qs_id")));
			}
		}, errorListener);
	}

	/**
	 * One page (from 1) of the user's exercises, newest first.
	 */
	public void getExercisesHistoryList(int page, int pageSize, final responseExercisesHistoryListListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_HISTORY_LIST + "?p_page=" + page + "&p_count=" + pageSize, new Parser() {
			// The paging keys here are p_page and p_count, not the page and page_size that the
			// interview lists use.
			public void parse(JSONObject response) throws JSONException {
				JSONArray array = response.getJSONArray("data");
				List<ExercisesHistory> list = new ArrayList<ExercisesHistory>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// difficulty arrives as a JSON number and is narrowed to float; modify_time
					// stays the server's string.
					list.add(new ExercisesHistory(item.getInt("e_id"), item.getString("name"), item.getInt("total_num"),
							item.getInt("right_num"), item.getInt("state"), (float) item.getDouble("difficulty"),
							item.getString("modify_time")));
				}
				listener.onResponse(list);
			}
		}, errorListener);
	}

	/**
	 * The report of an exercise; an unfinished one is submitted first, with the minutes spent.
	 */
	public void getExercisesHistoryListReport(int exercisesId, int minutes, final responseExercisesHistoryListReportListener listener, responseErrorListener errorListener) {
		// A POST whose body, built by exercisesTime, holds e_id and e_time in minutes, even though
		// the method fetches a report.
		post(NetworkUtils.URL_EXERCISES_HISTORY_LIST_REPORT, exercisesTime(exercisesId, minutes), new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				JSONArray array = data.getJSONArray("answer_result");
				ArrayList<Answer> answers = new ArrayList<Answer>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// q_result is one int per question, kept as given together with the chosen
					// letters.
					answers.add(new Answer(item.getInt("q_id"), item.getInt("q_result"), item.getString("q_answer")));
				}
				// title and submit_time are required strings here, while qs_id and chapters may be
				// missing.
				listener.onResponse(new ExercisesReport(data.getInt("total_num"), data.getInt("right_num"),
						data.getInt("wrong_num"), (float) data.getDouble("difficulty"), data.getString("submit_time"),
						answers, chapters(data), data.optInt("qs_id"), data.getString("title")));
			}
		}, errorListener);
	}

	/**
	 * The mock exams (category 2), each with the user's state in it.
	 */
	public void getExaminationList(int category, final responseExaminationListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_OLD_EXAM_LIST + "?category=" + category, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, ExaminationList.class));
			}
		}, errorListener);
	}

	/**
	 * The report of a mock exam; an unfinished one is submitted first, with the minutes spent.
	 */
	public void getExaminationListReport(int exercisesId, int minutes, final responseExaminationListReportListener listener, responseErrorListener errorListener) {
		// Uses the same body as getExercisesHistoryListReport but a different URL, and Gson maps
		// the whole reply.
		post(NetworkUtils.URL_EXERCISES_REPORT, exercisesTime(exercisesId, minutes), new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, ExaminationReport.class));
			}
		}, errorListener);
	}

	/**
	 * A submitted mock exam's results by top-level question type.
	 */
	public void getExaminationRootDetail(int exercisesId, final responseExaminationReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_QUESTION_CHAPTER + "?e_id=" + exercisesId, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, ExaminationDetai.class));
			}
		}, errorListener);
	}

	/**
	 * A submitted mock exam's results by the question types under one top-level type.
	 */
	public void getExaminationChildDetail(int questionTypeId, int exercisesId, final responseExaminationChileReportListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_QUESTION_CHAPTER + "?e_id=" + exercisesId + "&question_type=" + questionTypeId, new Parser() {
			// Both detail calls use one URL; adding question_type narrows the result from the
			// top-level types to the types under the given one.
			public void parse(JSONObject response) {
				listener.onResponse(bean(response, ExaminationChildDetai.class));
			}
		}, errorListener);
	}

	public void getProvinceList(final responseProvinceListListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_PROVINCE_LIST, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONArray array = response.getJSONArray("data");
				List<Province> list = new ArrayList<Province>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// The constructor's order is id, exam_count, difficulty, name, which differs
					// from the order the keys are read in the reply.
					list.add(new Province(item.getInt("id"), item.getInt("exam_count"), (float) item.getDouble("difficulty"),
							item.getString("name")));
				}
				listener.onResponse(list);
			}
		}, errorListener);
	}

	/**
	 * The past papers of a province.
	 */
	public void getExamList(int provinceId, final responseExamListListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_OLD_EXAM_LIST + "?province=" + provinceId, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// This list sits under questionsuites at the top of the reply, not under data.
				JSONArray array = response.getJSONArray("questionsuites");
				List<Exam> list = new ArrayList<Exam>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// Each paper needs all six keys; qs_difficulty and qs_score are narrowed to
					// float.
					list.add(new Exam(item.getInt("qs_id"), item.getString("qs_name"), item.getInt("qs_year"),
							(float) item.getDouble("qs_difficulty"), (float) item.getDouble("qs_score"), item.getInt("qs_times")));
				}
				listener.onResponse(list);
			}
		}, errorListener);
	}

	/**
	 * json: q_id, flag (1 favourite, 0 not).
	 */
	public void postFavorite(JSONObject json, final responseFavoriteListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_USER_QUESTION_FAVORITE, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse();
			}
		}, errorListener);
	}

	public void getQuestionFavoriteStatus(int questionId, final responseQuestionFavoriteStatusListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_USER_QUESTION_IS_FAVORITE + "?q_id=" + questionId, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				// A reply whose data lacks is_favorite fails as ERROR_CODE_NO_RESPONSE instead of
				// reporting false.
				listener.onResponse(response.getJSONObject("data").getBoolean("is_favorite"));
			}
		}, errorListener);
	}

	/**
	 * The ids of the questions that hold the key.
	 */
	public void getQuestionSearch(String key, final responseQuestionSearchListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_QUESTION_MANAGE_QUESTION_SEARCH + "?key=" + encode(key), new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONArray array = response.getJSONArray("data");
				List<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < array.length(); i++) {
					// data is a bare array of ints, so each entry is read by its index.
					list.add(array.getInt(i));
				}
				listener.onResponse(list);
			}
		}, errorListener);
	}

	/**
	 * json: questions (an array of question ids).
	 */
	public void getSearchQuestionSolution(JSONObject json, final responseSearchQuestionSolutionListener listener, responseErrorListener errorListener) {
		// Although named get, this is a POST: the question ids, such as those from
		// getQuestionSearch, travel in the JSON body.
		post(NetworkUtils.URL_QUESTION_MANAGE_QUESTION_SEARCH_SOLUTION, json, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				listener.onResponse(materials(data), solutions(data));
			}
		}, errorListener);
	}

	/**
	 * json: e_id. The solutions of an exercise's questions.
	 */
	public void getQuestionSolutionListByExercisesId(JSONObject json, final responseSolutionQuestionListener listener, responseErrorListener errorListener) {
		// Also a POST; the e_id in the body picks the exercise whose solutions come back.
		post(NetworkUtils.URL_EXERCISES_CLASSIFY_SOLUTION, json, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				listener.onResponse(materials(data), solutions(data));
			}
		}, errorListener);
	}

	/**
	 * The solutions of the user's favourite questions of a type.
	 */
	public void getFavoriteSolutionList(int favoriteType, final responseFavoriteSolutionListener listener, responseErrorListener errorListener) {
		get(NetworkUtils.URL_EXERCISES_FAVORITE_QUESTION_LIST + "?question_type=" + favoriteType, new Parser() {
			public void parse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				listener.onResponse(materials(data), solutions(data));
			}
		}, errorListener);
	}

	/**
	 * json: e_id, q_id, q_time (seconds), q_answer (letters). The listener may be null.
	 */
	public void postExercisesSingleAnswerSubmit(JSONObject json, final responseExercisesSingleAnswerSubmitListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_EXERCISES_SINGLE_ANSWER_SUBMIT, json, new Parser() {
			public void parse(JSONObject response) {
				// Only the result listener is checked for null. deliver and errorListenerOf call
				// errorListener directly, so it must not be null.
				if (listener != null) {
					listener.onResponse();
				}
			}
		}, errorListener);
	}

	/**
	 * json: e_id, e_time_total (seconds).
	 */
	public void postExercisesTotalTimeUpdate(JSONObject json, final responseExercisesTotalTimeUpdateListener listener, responseErrorListener errorListener) {
		post(NetworkUtils.URL_EXERCISES_TOTAL_TIME_UPDATE, json, new Parser() {
			public void parse(JSONObject response) {
				listener.onResponse();
			}
		}, errorListener);
	}

	// ---------------------------------------------------------------- parsing

	private static JSONObject exercisesTime(int exercisesId, int minutes) {
		// Builds the body of both report requests; for example, (42, 15) gives
		// {"e_id":42,"e_time":15}.
		JSONObject json = new JSONObject();
		// put with a literal key and an int value does not throw; the catch exists only because
		// put declares JSONException.
		try {
			json.put("e_id", exercisesId);
			json.put("e_time", minutes);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static List<QuestionType> questionTypes(JSONArray array) throws JSONException {
		// Keeps the server's order, and a missing count becomes 0. A missing id or name fails the
		// whole list.
		List<QuestionType> list = new ArrayList<QuestionType>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			list.add(new QuestionType(item.getInt("id"), item.getString("name"), item.optInt("count")));
		}
		return list;
	}

	private static ArrayList<QuestionMaterials> materials(JSONObject data) throws JSONException {
		// materials is required, so a reply without it fails the whole parse; chapters, by
		// contrast, may be missing.
		JSONArray array = data.getJSONArray("materials");
		ArrayList<QuestionMaterials> list = new ArrayList<QuestionMaterials>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			list.add(new QuestionMaterials(item.getInt("id"), item.getString("content")));
		}
		return list;
	}

	private static ArrayList<QuestionChapter> chapters(JSONObject data) throws JSONException {
		ArrayList<QuestionChapter> list = new ArrayList<QuestionChapter>();
		// optJSONArray gives null when chapters is absent, and the loop's null test then yields an
		// empty list instead of a failure.
		JSONArray array = data.optJSONArray("chapters");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			list.add(new QuestionChapter(item.getInt("c_id"), item.getString("c_name"), item.getInt("c_count")));
		}
		return list;
	}

	private static ArrayList<String> options(JSONObject item) throws JSONException {
		// options is required on every question and solution; each entry is kept as a string.
		JSONArray array = item.getJSONArray("options");
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	private static ArrayList<Question> questions(JSONObject data) throws JSONException {
		// Questions stay in reply order. material_id and is_favorite are optional and read as 0
		// when absent, so a question without material gets 0.
		JSONArray array = data.getJSONArray("questions");
		ArrayList<Question> list = new ArrayList<Question>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Question question = new Question(item.getInt("id"), item.getString("title"), options(item),
					item.getInt("type"), item.optInt("material_id"));
			question.setFavor(item.optInt("is_favorite"));
			list.add(question);
		}
		return list;
	}

	private static List<QuestionSolution> solutions(JSONObject data) throws JSONException {
		// Reads the same questions array as questions, but with the solution fields. Only id,
		// title, options, type and answer are required, and accuracy falls back to 0 rather than
		// NaN.
		JSONArray array = data.getJSONArray("questions");
		List<QuestionSolution> list = new ArrayList<QuestionSolution>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			QuestionSolution solution = new QuestionSolution(item.getInt("id"), item.getString("title"), options(item),
					item.getInt("type"), item.optInt("material_id"), item.optInt("classify"), item.optInt("index"),
					item.getString("answer"), item.optString("solution"), item.optString("solution_sz"),
					item.optString("reference"), item.optInt("times"), (float) item.optDouble("accuracy", 0),
					item.optString("error"), item.optInt("time"));
			solution.setFavor(item.optInt("is_favorite"));
			list.add(solution);
		}
		return list;
	}

	private static <T> T bean(JSONObject json, Class<T> type) {
		// A null object gives null instead of an exception, which is how a reply without data
		// reaches postComment's listener. toString re-serialises the org.json object for Gson.
		return json == null ? null : mGson.fromJson(json.toString(), type);
	}

	private static String encode(String text) {
		try {
			// UTF-8 is always supported, so the catch never runs in practice. Spaces become '+';
			// for example, "a b" gives "a+b".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- session and transport

	private static SharePreferenceUtil getSpUtil() {
		// Fetched from the application each time instead of cached, so it always reads what the
		// app holds now.
		return MyApplication.getInstance().getSpUtil();
	}

	/**
	 * Stores the signed-in user as the screens read it later: the phone and MD5 password sent (the
	 * password in the digest SharePreferenceUtil keeps), and the id, nickname, photo, VIP flag and
	 * group returned.
	 */
	private static void keepUser(JSONObject json, JSONObject user) throws JSONException {
		SharePreferenceUtil sp = getSpUtil();
		// getString throws if the request lacks mobile or password. The reply is then reported as
		// ERROR_CODE_NO_RESPONSE, although the server has signed the user in and the session has
		// already been kept.
		sp.setPhone(json.getString("mobile"));
		sp.setPassword(json.getString("password"));
		// The id is required and stored as a string; the other user fields fall back to an empty
		// string or false.
		sp.setUserId(String.valueOf(user.getInt("id")));
		sp.setUserName(user.optString("username"));
		sp.setNickName(user.optString("u_nick"));
		sp.setPhoto(user.optString("avatar"));
		sp.setIsVip(user.optBoolean("is_vip"));
		sp.setGroup(user.optString("group"));
	}

	/**
	 * Keeps the session the server sets (Set-Cookie: sessionid=...; ...).
	 */
	private static void keepSession(Map<String, String> headers) {
		// Volley's header map holds one value per name, so only one Set-Cookie value is looked at.
		String cookie = headers.get("Set-Cookie");
		// Only a cookie that begins with sessionid= is taken. For example, "sessionid=abc; Path=/"
		// stores abc, and "sessionid=abc" with no ';' stores abc as well.
		if (cookie != null && cookie.startsWith(SESSION_COOKIE)) {
			int end = cookie.indexOf(';');
			getSpUtil().setSession(cookie.substring(SESSION_COOKIE.length(), end < 0 ? cookie.length() : end));
		}
	}

	/**
	 * One queue for the app. Its stack is Apache HttpClient's, which sends PATCH, over a pool of
	 * connections that the queue's threads share. The client keeps no cookies of its own: the
	 * session is the one kept in SharePreferenceUtil.
	 */
	private static synchronized RequestQueue getQueue() {
		if (mQueue == null) {
			DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
			client.removeRequestInterceptorByClass(RequestAddCookies.class);
			client.removeResponseInterceptorByClass(ResponseProcessCookies.class);
			// newRequestQueue also starts the queue, so requests added later are sent at once. It
			// is given the application instance, which lives as long as the app.
			mQueue = Volley.newRequestQueue(MyApplication.getInstance(), new HttpClientStack(client));
		}
		return mQueue;
	}

	private interface Parser {
		/**
		 * Runs on the main thread, and only after deliver has seen a zero errcode. A JSONException
		 * it throws goes to the error listener instead of the result listener.
		 */
		void parse(JSONObject response) throws JSONException;
	}

	private static void deliver(JSONObject response, Parser parser, responseErrorListener errorListener) {
		// A missing errcode counts as success, so a reply with only data goes straight to the
		// parser. {"errcode":3,"errmsg":"x"} gives onResponseError(3, "x"), and the parser never
		// runs.
		int errcode = response.optInt("errcode", NetworkUtils.ERROR_CODE_SUCCESS);
		if (errcode != NetworkUtils.ERROR_CODE_SUCCESS) {
			errorListener.onResponseError(errcode, response.optString("errmsg"));
			return;
		}
		try {
			parser.parse(response);
		} catch (JSONException e) {
			// A reply that passed the errcode check but lacks a required key also ends here, with
			// -1 and the JSON error text.
			errorListener.onResponseError(ERROR_CODE_NO_RESPONSE, e.getMessage());
		}
	}

	private static Response.Listener<JSONObject> listenerOf(final Parser parser, final responseErrorListener errorListener) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Volley calls this on the main thread, so parsers and listeners may touch views.
				deliver(response, parser, errorListener);
			}
		};
	}

	private static Response.ErrorListener errorListenerOf(final responseErrorListener errorListener) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// networkResponse is null when no reply arrived (a timeout or no connection) and
				// when the body was not valid JSON; a reply with an error status, for example 500,
				// passes that status on.
				int code = error.networkResponse == null ? ERROR_CODE_NO_RESPONSE : error.networkResponse.statusCode;
				errorListener.onResponseError(code, error.getMessage());
			}
		};
	}

	private void get(String url, Parser parser, responseErrorListener errorListener) {
		// A GET sends no body because the JSON argument is null.
		send(Request.Method.GET, url, null, parser, errorListener);
	}

	private void post(String url, JSONObject json, Parser parser, responseErrorListener errorListener) {
		send(Request.Method.POST, url, json, parser, errorListener);
	}

	private void send(int method, String url, JSONObject json, Parser parser, responseErrorListener errorListener) {
		// JsonObjectRequest sends json as a JSON body and parses the reply body as a JSONObject.
		Request<JSONObject> request = new JsonObjectRequest(method, url, json, listenerOf(parser, errorListener), errorListenerOf(errorListener)) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", getSpUtil().getSession());
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// Runs on Volley's worker thread before the reply is parsed and delivered, so a
				// new session is stored before any listener runs, even when the body turns out not
				// to be valid JSON.
				keepSession(response.headers);
				return super.parseNetworkResponse(response);
			}
		};
		// a reply depends on the session: none is cached, nor shared between like requests
		request.setShouldCache(false);
		// send only adds the request; its result arrives later through the listeners, never as a
		// return value.
		getQueue().add(request);
	}

	private void upload(int method, String url, String partName, File file, Map<String, String> params, Parser parser, responseErrorListener errorListener) {
		// Uses the same listener wrappers as send, so uploads get the same errcode check and the
		// same error codes.
		MultipartRequest request = new MultipartRequest(method, url, listenerOf(parser, errorListener),
				errorListenerOf(errorListener), partName, file, params);
		// Uploads get the session through MultipartRequest's own setter instead of an overridden
		// getHeaders.
		request.setSendCookie(getSpUtil().getSession());
		getQueue().add(request);
	}
}

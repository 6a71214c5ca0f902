/*
 * Serves interview-practice routes from data loaded once out of interview.json, and keeps every
 * exam, recorded answer, correction, comment, favourite and message only in in-memory JSON arrays
 * that all handlers share. The constructor first rewrites media names into served URLs and turns
 * each homework into one exam per student, and only then registers the routes. A student's answer
 * adds a type 2 entry and a message to every teacher. A teacher's correction adds a type 3 entry,
 * sets the answer's is_correcting and messages the student. Question views rebuild answers,
 * corrections and comments by scanning these arrays from the newest entry back.
 */
package com.garsarel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in's interview part: categories, slideshow, daily question, questions, recorded
 * answers, favourites, search, history, homework, marking, comments, courses and messages.
 * An exam is a session of questions: getInterview makes a new one (exam_type 1 a suite's, 2 random,
 * 3 random of a category), and each student a homework is given to has one for it. A recorded
 * answer (type 2) belongs to an exam, or to none for the daily question; a teacher's correction
 * (type 3) belongs to the answer it marks. Courses and homework are dated in days from the day the
 * stand-in starts (start_day, end_day), so their deadlines lie ahead of whoever runs it.
 */
public class InterviewApi {

	private static final int NOT_FOUND = 1020001;
	private static final int NOT_ALLOWED = 1020002;
	private static final int BAD_VALUE = 1020003;
	/** As exam in a question's view: the answers of every exam. */
	private static final int ALL = -1;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final ExamServer server;
	private final JsonArray categories;
	private final JsonArray slideshow;
	private final JsonArray provinces;
	private final JsonArray departments;
	private final JsonArray suites;
	private final JsonArray questions;
	private final JsonArray dailyQuestions;
	private final JsonArray courses;
	private final JsonArray homeworks;
	private final JsonArray exams = new JsonArray();
	/** Answers and corrections, in the order they came. */
	private final JsonArray answers = new JsonArray();
	private final JsonArray comments = new JsonArray();
	private final JsonArray favorites = new JsonArray();
	private final JsonArray messages = new JsonArray();
	private final Map<String, String> mediaUrls = new HashMap<>();
	private final LocalDate firstDay = LocalDate.now();
	private final Random random = new Random();

	InterviewApi(ExamServer server) throws IOException {
		this.server = server;
		JsonObject data = ExamServer.load("interview.json");
		categories = data.getAsJsonArray("categories");
		slideshow = data.getAsJsonArray("slideshow");
		provinces = data.getAsJsonArray("provinces");
		departments = data.getAsJsonArray("departments");
		suites = data.getAsJsonArray("suites");
		questions = data.getAsJsonArray("questions");
		dailyQuestions = data.getAsJsonArray("daily_questions");
		courses = data.getAsJsonArray("courses");
		homeworks = data.getAsJsonArray("homeworks");
		for (JsonElement item : slideshow) media(item.getAsJsonObject(), "image");
		for (JsonElement item : questions) media(item.getAsJsonObject(), "answer_audio");
		for (JsonElement item : courses) media(item.getAsJsonObject(), "course_image");
		for (JsonElement item : homeworks) give(item.getAsJsonObject());

		server.route("GET", "/utils/message/more/", this::messageMore);
		server.route("GET", "/utils/messages/", this::messageList);
		server.routeWithId("GET", "/interview/message/info/answer/", this::messageInfo);
		server.route("GET", "/interview/questions/category", call -> {
			JsonObject reply = new JsonObject();
			reply.add("categories", categories);
			return reply;
		});
		server.route("GET", "/interview/slideshow/", call -> server.ok(slideshow));
		server.route("GET", "/interview/daily/question/", this::dailyQuestion);
		server.route("GET", "/interview/departments", call -> places("departments", departments, "department"));
		server.route("GET", "/interview/provinces", call -> places("provinces", provinces, "province"));
		server.route("GET", "/interview/province/suites", call -> suitesOf("province", call.intParam("province", 0)));
		server.route("GET", "/interview/department/suites", call -> suitesOf("department", call.intParam("department", 0)));
		server.route("GET", "/interview/favorite/categorys", this::favoriteCategories);
		server.route("GET", "/interview/favorites", this::favoriteQuestions);
		server.route("POST", "/interview/favorite/", this::addFavorite);
		server.route("POST", "/interview/favorite/remove/", this::removeFavorite);
		server.route("GET", "/interview/questions/search/", this::search);
		server.route("GET", "/interview/questions/suite", this::suiteExam);
		server.route("GET", "/interview/questions/random", this::randomExam);
		server.routeWithId("GET", "/interview/exam/questions/", call -> examQuestions(exam(call, call.id)));
		server.route("GET", "/interview/exams", this::history);
		server.route("GET", "/interview/homeworks/my/", this::homeworkList);
		server.routeWithId("GET", "/interview/homeworks/my/", call -> examQuestions(exam(call, call.id)));
		server.route("POST", "/interview/answer/", this::answer);
		server.routeWithId("PATCH", "/interview/correct/", this::correct);
		server.route("POST", "/interview/comment/add/", this::addComment);
		server.routeWithId("PATCH", "/interview/comment/edit/", this::editComment);
		server.route("GET", "/interview/correcting/", this::correcting);
		server.route("GET", "/utils/courses/", this::courseList);
	}

	/** Serves the data's file under media/interview/ and puts its URL in its place. */
	private void media(JsonObject item, String key) throws IOException {
		String name = item.get(key).getAsString();
		if (name.isEmpty()) return;
		if (!mediaUrls.containsKey(name)) {
			try (InputStream in = ExamServer.class.getResourceAsStream("/stub/media/interview/" + name)) {
				mediaUrls.put(name, server.saveMedia("interview", name, in.readAllBytes()));
			} catch (ExamServer.ApiError e) {
				throw new IOException(e);
			}
		}
		item.addProperty(key, mediaUrls.get(name));
	}

	/** Gives the homework to its students: an exam of its questions for each. */
	private void give(JsonObject homework) {
		homework.addProperty("create_time", day(homework.get("start_day").getAsInt()));
		homework.addProperty("end_date", day(homework.get("end_day").getAsInt()));
		for (JsonElement student : homework.getAsJsonArray("students")) {
			JsonObject exam = newExam(student.getAsInt(), homework.get("name").getAsString(), 0,
					homework.getAsJsonArray("questions"));
			exam.addProperty("homework", homework.get("id").getAsInt());
			exam.addProperty("create_time", homework.get("create_time").getAsString() + "T08:00:00");
			exam.addProperty("modify_time", exam.get("create_time").getAsString());
		}
	}

	/**
	 * A teacher gives a new homework of the questions to the student, ending in endDay days: the
	 * teacher at work while a student's test runs.
	 */
	public void give(String name, int endDay, String student, int... questionIds) {
		JsonObject homework = new JsonObject();
		JsonArray ids = new JsonArray();
		for (int id : questionIds) ids.add(id);
		JsonArray students = new JsonArray();
		students.add(server.account.userByMobile(student).get("id").getAsInt());
		synchronized (server) {
			homework.addProperty("id", ExamServer.nextId(homeworks));
			homework.addProperty("name", name);
			homework.addProperty("course", 1);
			homework.addProperty("teacher", 3);
			homework.addProperty("start_day", 0);
			homework.addProperty("end_day", endDay);
			homework.add("questions", ids);
			homework.add("students", students);
			homeworks.add(homework);
			give(homework);
		}
	}

	private String day(int days) {
		return firstDay.plusDays(days).toString();
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static int userId(ExamServer.Call call) {
		return call.user.get("id").getAsInt();
	}

	private static int required(ExamServer.Call call, String name) throws ExamServer.ApiError {
		try {
			return Integer.parseInt(call.required(name));
		} catch (NumberFormatException e) {
			throw new ExamServer.ApiError(BAD_VALUE, "参数不正确 " + name);
		}
	}

	private static JsonObject find(JsonArray items, int id, String message) throws ExamServer.ApiError {
		JsonObject item = ExamServer.byId(items, id);
		if (item == null) throw new ExamServer.ApiError(NOT_FOUND, message);
		return item;
	}

	private static List<JsonObject> list(JsonArray items) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement item : items) list.add(item.getAsJsonObject());
		return list;
	}

	/** One page (page from 1, page_size) of the list. */
	private static <T> List<T> page(List<T> list, ExamServer.Call call) {
		int size = call.intParam("page_size", 20);
		int from = Math.min(list.size(), (call.intParam("page", 1) - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static boolean has(JsonArray ids, int id) {
		for (JsonElement item : ids) {
			if (item.getAsInt() == id) return true;
		}
		return false;
	}

	/** An exam id as the app holds it: "" for none. */
	private static String examKey(int exam) {
		return exam == 0 ? "" : String.valueOf(exam);
	}

	private String username(int user) {
		return server.account.user(user).get("username").getAsString();
	}

	private void teacher(ExamServer.Call call) throws ExamServer.ApiError {
		if (!"teacher".equals(call.user.get("group").getAsString())) {
			throw new ExamServer.ApiError(NOT_ALLOWED, "只有老师可以批改");
		}
	}

	// ---------------------------------------------------------------- questions

	/**
	 * The question as the user sees it: is_favorite "1" or "2", and the answers the user gave in
	 * the exam (0: outside any exam; ALL: in any), newest first, or only the answer `only`, with
	 * their corrections and the user's comment.
	 */
	private JsonObject view(JsonObject question, int user, int exam, int only) {
		JsonObject view = question.deepCopy();
		int id = question.get("id").getAsInt();
		JsonObject suite = ExamServer.byId(suites, question.get("suite").getAsInt());
		view.addProperty("category", question.get("category").getAsString());
		view.addProperty("suite", suite.get("id").getAsString());
		view.addProperty("suite_name", suite.get("name").getAsString());
		view.addProperty("status", 0);
		view.addProperty("is_favorite", favorite(user, id) == null ? "2" : "1");
		JsonArray given = new JsonArray();
		Set<Integer> givenIds = new HashSet<>();
		for (int i = answers.size() - 1; i >= 0; i--) {
			JsonObject answer = answers.get(i).getAsJsonObject();
			if (answer.get("type").getAsInt() == 2 && answer.get("user").getAsInt() == user
					&& answer.get("question").getAsInt() == id
					&& (exam == ALL || answer.get("exam").getAsInt() == exam)
					&& (only == 0 || answer.get("id").getAsInt() == only)) {
				given.add(answerView(answer));
				givenIds.add(answer.get("id").getAsInt());
			}
		}
		JsonArray corrects = new JsonArray();
		for (int i = answers.size() - 1; i >= 0; i--) {
			JsonObject correct = answers.get(i).getAsJsonObject();
			if (correct.get("type").getAsInt() == 3 && givenIds.contains(correct.get("answer").getAsInt())) {
				corrects.add(answerView(correct));
			}
		}
		view.add("answers", given);
		view.add("corrects", corrects);
		JsonObject comment = comment(user, id, exam);
		view.add("comment", comment == null ? JsonNull.INSTANCE : commentView(comment));
		return view;
	}

	private JsonObject question(int id) {
		return ExamServer.byId(questions, id);
	}

	private JsonObject dailyQuestion(ExamServer.Call call) {
		// one of the daily questions a day, in turn
		int id = dailyQuestions.get((int) (LocalDate.now().toEpochDay() % dailyQuestions.size())).getAsInt();
		JsonObject question = view(question(id), userId(call), 0, 0);
		question.addProperty("used", question.getAsJsonArray("answers").size() > 0);
		JsonObject reply = new JsonObject();
		reply.addProperty("id", id);
		reply.add("question", question);
		return reply;
	}

	/** The provinces or ministries with the number of their suites. */
	private JsonObject places(String name, JsonArray places, String key) {
		JsonArray list = new JsonArray();
		for (JsonElement item : places) {
			JsonObject place = item.getAsJsonObject().deepCopy();
			int count = 0;
			for (JsonElement suite : suites) {
				if (suite.getAsJsonObject().get(key).getAsInt() == place.get("id").getAsInt()) count++;
			}
			place.addProperty("suite_count", count);
			list.add(place);
		}
		JsonObject reply = new JsonObject();
		reply.add(name, list);
		return reply;
	}

	/** The suites of a province or ministry, which they name by name. */
	private JsonObject suitesOf(String key, int id) {
		JsonArray list = new JsonArray();
		for (JsonElement item : suites) {
			JsonObject suite = item.getAsJsonObject();
			if (suite.get(key).getAsInt() != id) continue;
			JsonObject view = suite.deepCopy();
			JsonObject province = ExamServer.byId(provinces, suite.get("province").getAsInt());
			JsonObject department = ExamServer.byId(departments, suite.get("department").getAsInt());
			view.addProperty("province", province == null ? "" : province.get("name").getAsString());
			view.addProperty("department", department == null ? "" : department.get("name").getAsString());
			list.add(view);
		}
		JsonObject reply = new JsonObject();
		reply.add("suites", list);
		return reply;
	}

	private JsonObject search(ExamServer.Call call) {
		String key = call.param("key");
		List<JsonObject> found = new ArrayList<>();
		if (key != null && !key.isEmpty()) {
			for (JsonObject question : list(questions)) {
				if (question.get("content").getAsString().contains(key)) found.add(question);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject question : page(found, call)) list.add(view(question, userId(call), ALL, 0));
		JsonObject reply = new JsonObject();
		reply.addProperty("count", found.size());
		reply.add("questions", list);
		return reply;
	}

	// ---------------------------------------------------------------- favourites

	private JsonObject favorite(int user, int question) {
		for (JsonElement item : favorites) {
			JsonObject favorite = item.getAsJsonObject();
			if (favorite.get("user").getAsInt() == user && favorite.get("question").getAsInt() == question) return favorite;
		}
		return null;
	}

	private JsonObject addFavorite(ExamServer.Call call) throws ExamServer.ApiError {
		int question = find(questions, required(call, "question"), "题目不存在").get("id").getAsInt();
		if (favorite(userId(call), question) == null) {
			JsonObject favorite = new JsonObject();
			favorite.addProperty("id", ExamServer.nextId(favorites));
			favorite.addProperty("user", userId(call));
			favorite.addProperty("question", question);
			favorite.addProperty("create_time", now());
			favorites.add(favorite);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("errmsg", "收藏成功");
		return reply;
	}

	private JsonObject removeFavorite(ExamServer.Call call) throws ExamServer.ApiError {
		favorites.remove(favorite(userId(call), required(call, "question")));
		JsonObject reply = new JsonObject();
		reply.addProperty("errmsg", "已取消收藏");
		return reply;
	}

	/** The user's favourite questions of the category, newest first. */
	private List<JsonObject> favoriteQuestions(int user, int category) {
		List<JsonObject> list = new ArrayList<>();
		for (int i = favorites.size() - 1; i >= 0; i--) {
			JsonObject favorite = favorites.get(i).getAsJsonObject();
			JsonObject question = question(favorite.get("question").getAsInt());
			if (favorite.get("user").getAsInt() == user && question.get("category").getAsInt() == category) {
				list.add(question);
			}
		}
		return list;
	}

	private JsonObject favoriteCategories(ExamServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject category : list(categories)) {
			int count = favoriteQuestions(userId(call), category.get("id").getAsInt()).size();
			if (count == 0) continue;
			JsonObject item = new JsonObject();
			item.addProperty("category", category.get("id").getAsInt());
			item.addProperty("count", count);
			item.addProperty("category_name", category.get("name").getAsString());
			list.add(item);
		}
		return server.ok(list);
	}

	private JsonObject favoriteQuestions(ExamServer.Call call) throws ExamServer.ApiError {
		JsonArray list = new JsonArray();
		for (JsonObject question : page(favoriteQuestions(userId(call), required(call, "category")), call)) {
			list.add(view(question, userId(call), ALL, 0));
		}
		JsonObject reply = new JsonObject();
		reply.add("questions", list);
		return reply;
	}

	// ---------------------------------------------------------------- exams

	private JsonObject newExam(int user, String name, int type, JsonArray questionIds) {
		JsonObject exam = new JsonObject();
		exam.addProperty("id", ExamServer.nextId(exams));
		exam.addProperty("user", user);
		exam.addProperty("name", name);
		exam.addProperty("exam_type", type);
		exam.addProperty("homework", 0);
		exam.add("questions", questionIds.deepCopy());
		exam.addProperty("status", 0);
		exam.addProperty("create_time", now());
		exam.addProperty("modify_time", now());
		exams.add(exam);
		return exam;
	}

	private JsonObject newExam(ExamServer.Call call, String name, int type, List<JsonObject> chosen) {
		JsonArray ids = new JsonArray();
		for (JsonObject question : chosen) ids.add(question.get("id").getAsInt());
		return examQuestions(newExam(userId(call), name, type, ids));
	}

	/** The user's exam of that id. */
	private JsonObject exam(ExamServer.Call call, int id) throws ExamServer.ApiError {
		JsonObject exam = ExamServer.byId(exams, id);
		if (exam == null || exam.get("user").getAsInt() != userId(call)) {
			throw new ExamServer.ApiError(NOT_FOUND, "练习不存在");
		}
		return exam;
	}

	private JsonObject examQuestions(JsonObject exam) {
		JsonArray list = new JsonArray();
		for (JsonElement id : exam.getAsJsonArray("questions")) {
			list.add(view(question(id.getAsInt()), exam.get("user").getAsInt(), exam.get("id").getAsInt(), 0));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("exam_id", exam.get("id").getAsString());
		reply.add("questions", list);
		return reply;
	}

	private JsonObject suiteExam(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject suite = find(suites, required(call, "suite"), "套题不存在");
		List<JsonObject> chosen = new ArrayList<>();
		for (JsonObject question : list(questions)) {
			if (question.get("suite").getAsInt() == suite.get("id").getAsInt()) chosen.add(question);
		}
		return newExam(call, suite.get("name").getAsString(), 1, chosen);
	}

	/** 3 to 5 questions drawn at random, of a category if one is given. */
	private JsonObject randomExam(ExamServer.Call call) throws ExamServer.ApiError {
		List<JsonObject> pool = list(questions);
		String name = "实战练习";
		if (call.param("category") != null) {
			JsonObject category = find(categories, required(call, "category"), "分类不存在");
			pool.removeIf(question -> question.get("category").getAsInt() != category.get("id").getAsInt());
			name = category.get("name").getAsString() + "专项练习";
		}
		Collections.shuffle(pool, random);
		int count = Math.min(pool.size(), 3 + random.nextInt(3));
		return newExam(call, name, call.param("category") == null ? 2 : 3, pool.subList(0, count));
	}

	/** The user's sessions, homework aside, newest first. */
	private JsonObject history(ExamServer.Call call) {
		List<JsonObject> list = new ArrayList<>();
		for (int i = exams.size() - 1; i >= 0; i--) {
			JsonObject exam = exams.get(i).getAsJsonObject();
			if (exam.get("user").getAsInt() == userId(call) && exam.get("homework").getAsInt() == 0) list.add(exam);
		}
		JsonArray page = new JsonArray();
		for (JsonObject exam : page(list, call)) {
			JsonObject item = new JsonObject();
			item.addProperty("id", exam.get("id").getAsInt());
			item.addProperty("name", exam.get("name").getAsString());
			item.addProperty("user", username(exam.get("user").getAsInt()));
			item.addProperty("status", exam.get("status").getAsInt());
			item.addProperty("create_time", exam.get("create_time").getAsString());
			item.addProperty("modify_time", exam.get("modify_time").getAsString());
			page.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("count", list.size());
		reply.add("exams", page);
		return reply;
	}

	// ---------------------------------------------------------------- homework

	/** The share of the exam's questions answered, in percent. */
	private int progress(JsonObject exam) {
		Set<Integer> answered = new HashSet<>();
		for (JsonObject answer : list(answers)) {
			if (answer.get("type").getAsInt() == 2 && answer.get("exam").getAsInt() == exam.get("id").getAsInt()) {
				answered.add(answer.get("question").getAsInt());
			}
		}
		return answered.size() * 100 / exam.getAsJsonArray("questions").size();
	}

	/**
	 * The user's homework, to do (is_done 0, soonest end first) or done (1, latest end first),
	 * paged the DRF way.
	 */
	private JsonObject homeworkList(ExamServer.Call call) {
		int done = call.intParam("is_done", 0);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject exam : list(exams)) {
			if (exam.get("user").getAsInt() == userId(call) && exam.get("homework").getAsInt() != 0
					&& (progress(exam) == 100 ? 1 : 0) == done) {
				list.add(exam);
			}
		}
		Comparator<JsonObject> byEnd = Comparator.comparingInt(
				exam -> ExamServer.byId(homeworks, exam.get("homework").getAsInt()).get("end_day").getAsInt());
		list.sort(done == 0 ? byEnd : byEnd.reversed());
		JsonArray results = new JsonArray();
		for (JsonObject exam : page(list, call)) results.add(homeworkView(exam));
		int page = call.intParam("page", 1);
		int size = call.intParam("page_size", 20);
		String url = server.host() + "interview/homeworks/my/?is_done=" + done + "&page_size=" + size + "&page=";
		JsonObject reply = new JsonObject();
		reply.addProperty("count", list.size());
		reply.addProperty("next", page * size < list.size() ? url + (page + 1) : null);
		reply.addProperty("previous", page > 1 ? url + (page - 1) : null);
		reply.add("results", results);
		return reply;
	}

	private JsonObject homeworkView(JsonObject exam) {
		JsonObject homework = ExamServer.byId(homeworks, exam.get("homework").getAsInt());
		JsonObject about = new JsonObject();
		about.addProperty("id", homework.get("id").getAsInt());
		about.addProperty("name", homework.get("name").getAsString());
		about.addProperty("course", homework.get("course").getAsString());
		about.addProperty("teacher", homework.get("teacher").getAsString());
		about.addProperty("end_date", homework.get("end_date").getAsString());
		about.addProperty("status", 0);
		about.addProperty("create_time", homework.get("create_time").getAsString());
		about.addProperty("modify_time", homework.get("create_time").getAsString());
		int progress = progress(exam);
		// the app reads the digit after "还剩", and takes "已过…" as no time left
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(homework.get("end_date").getAsString()));
		JsonObject view = new JsonObject();
		view.addProperty("id", exam.get("id").getAsInt());
		view.addProperty("name", exam.get("name").getAsString());
		view.addProperty("create_time", exam.get("create_time").getAsString());
		view.addProperty("status", progress == 100 ? 1 : 0);
		view.addProperty("progress", progress);
		view.addProperty("end_date", homework.get("end_date").getAsString());
		view.addProperty("delta_message", days < 0 ? "已过期" : "还剩" + days + "天");
		view.add("homework", about);
		return view;
	}

	// ---------------------------------------------------------------- answers and marking

	/** The recorded answers (type 2) and corrections (type 3) that came, in order, with their fields. */
	public JsonArray answers() {
		return answers;
	}

	private JsonObject answerView(JsonObject answer) {
		JsonObject view = new JsonObject();
		view.addProperty("id", answer.get("id").getAsInt());
		view.addProperty("exam", examKey(answer.get("exam").getAsInt()));
		view.addProperty("question", answer.get("question").getAsString());
		view.add("content", JsonNull.INSTANCE);
		view.addProperty("content_audio", answer.get("content_audio").getAsString());
		view.addProperty("duration", answer.get("duration").getAsInt());
		view.addProperty("type", answer.get("type").getAsInt());
		view.addProperty("status", 0);
		view.addProperty("is_correcting", answer.get("is_correcting").getAsBoolean());
		view.addProperty("create_time", answer.get("create_time").getAsString());
		view.addProperty("modify_time", answer.get("modify_time").getAsString());
		return view;
	}

	/** A recording of the user's: its audio file (content_audio) kept under media/answer/. */
	private JsonObject record(ExamServer.Call call, int type, int exam, int question) throws ExamServer.ApiError {
		byte[] audio = call.files.get("content_audio");
		if (audio == null) throw new ExamServer.ApiError(1000001, "缺少参数 content_audio");
		JsonObject answer = new JsonObject();
		int id = ExamServer.nextId(answers);
		answer.addProperty("id", id);
		answer.addProperty("user", userId(call));
		answer.addProperty("type", type);
		answer.addProperty("exam", exam);
		answer.addProperty("question", question);
		answer.addProperty("duration", required(call, "duration"));
		answer.addProperty("content_audio", server.saveMedia("answer", id + ".amr", audio));
		answer.addProperty("is_correcting", false);
		answer.addProperty("create_time", now());
		answer.addProperty("modify_time", now());
		answers.add(answer);
		return answer;
	}

	/**
	 * A student's recorded answer to a question of one of the user's exams, or of none (the daily
	 * question); it waits for a teacher's marking, and the teachers are told by a message.
	 */
	private JsonObject answer(ExamServer.Call call) throws ExamServer.ApiError {
		int question = find(questions, required(call, "question"), "题目不存在").get("id").getAsInt();
		int examId = call.intParam("exam", 0);
		JsonObject exam = examId == 0 ? null : exam(call, examId);
		if (exam != null && !has(exam.getAsJsonArray("questions"), question)) {
			throw new ExamServer.ApiError(NOT_FOUND, "题目不在这次练习里");
		}
		JsonObject answer = record(call, 2, examId, question);
		answer.addProperty("exam_type", call.intParam("exam_type", 0));
		if (exam != null) exam.addProperty("modify_time", now());
		if ("student".equals(call.user.get("group").getAsString())) {
			for (JsonObject teacher : server.account.teachers()) {
				tell(teacher.get("id").getAsInt(), "学生提交了新的回答", answer);
			}
		}
		return server.ok(answerView(answer));
	}

	/** A teacher's recorded correction of a student's answer, which tells the student by a message. */
	private JsonObject correct(ExamServer.Call call) throws ExamServer.ApiError {
		teacher(call);
		JsonObject answer = ExamServer.byId(answers, call.id);
		if (answer == null || answer.get("type").getAsInt() != 2) throw new ExamServer.ApiError(NOT_FOUND, "答案不存在");
		JsonObject correct = record(call, 3, answer.get("exam").getAsInt(), answer.get("question").getAsInt());
		correct.addProperty("answer", answer.get("id").getAsInt());
		answer.addProperty("is_correcting", true);
		answer.addProperty("modify_time", now());
		tell(answer.get("user").getAsInt(), "老师批改了你的回答", answer);
		return server.ok(answerView(correct));
	}

	/** An unread message to the user about a student's answer: to the student when it is marked, to a teacher when it comes. */
	private void tell(int user, String text, JsonObject answer) {
		JsonObject message = new JsonObject();
		message.addProperty("id", ExamServer.nextId(messages));
		message.addProperty("user", user);
		message.addProperty("content_type", "answer");
		message.addProperty("content_type_name", "回答批改");
		message.addProperty("text", text);
		message.addProperty("object_id", answer.get("id").getAsInt());
		message.addProperty("is_read", false);
		message.addProperty("status", 0);
		message.addProperty("create_time", now());
		message.addProperty("modify_time", now());
		messages.add(message);
	}

	/**
	 * The teacher's recorded correction of the answer, as the marking screen uploads it: a teacher
	 * at work while a student's test runs.
	 */
	public void correct(String teacher, int answer, byte[] audio) {
		ExamServer.Call call = new ExamServer.Call();
		call.user = server.account.userByMobile(teacher);
		call.id = answer;
		call.files.put("content_audio", audio);
		call.fields.put("duration", "40");
		synchronized (server) {
			try {
				correct(call);
			} catch (ExamServer.ApiError e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The students' answers of the type, waiting for marking (is_correcting 0, oldest first) or
	 * marked (1, newest first), each with its question as the teacher marks it.
	 */
	private JsonObject correcting(ExamServer.Call call) throws ExamServer.ApiError {
		teacher(call);
		boolean corrected = call.intParam("is_correcting", 0) == 1;
		int type = call.intParam("type", 2);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject answer : list(answers)) {
			if (answer.get("type").getAsInt() == type && answer.get("is_correcting").getAsBoolean() == corrected
					&& "student".equals(server.account.user(answer.get("user").getAsInt()).get("group").getAsString())) {
				list.add(answer);
			}
		}
		if (corrected) Collections.reverse(list);
		JsonArray items = new JsonArray();
		for (JsonObject answer : list) {
			JsonObject item = answerView(answer);
			item.add("question", view(question(answer.get("question").getAsInt()), answer.get("user").getAsInt(),
					answer.get("exam").getAsInt(), answer.get("id").getAsInt()));
			items.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("answers", items);
		return reply;
	}

	// ---------------------------------------------------------------- comments

	/** The user's comment on the question in the exam (ALL: the latest in any). */
	private JsonObject comment(int user, int question, int exam) {
		for (int i = comments.size() - 1; i >= 0; i--) {
			JsonObject comment = comments.get(i).getAsJsonObject();
			if (comment.get("user").getAsInt() == user && comment.get("question").getAsInt() == question
					&& (exam == ALL || comment.get("exam").getAsInt() == exam)) {
				return comment;
			}
		}
		return null;
	}

	private JsonObject commentView(JsonObject comment) {
		JsonObject view = new JsonObject();
		view.addProperty("id", comment.get("id").getAsInt());
		view.addProperty("content", comment.get("content").getAsString());
		view.addProperty("rank", comment.get("rank").getAsInt());
		view.addProperty("exam", examKey(comment.get("exam").getAsInt()));
		view.addProperty("question", comment.get("question").getAsString());
		view.addProperty("create_time", comment.get("create_time").getAsString());
		view.addProperty("modify_time", comment.get("modify_time").getAsString());
		return view;
	}

	/** Sets the rank (1-3) and content the request sends. */
	private static void rate(ExamServer.Call call, JsonObject comment) throws ExamServer.ApiError {
		int rank = required(call, "rank");
		if (rank < 1 || rank > 3) throw new ExamServer.ApiError(BAD_VALUE, "评分须为1到3");
		comment.addProperty("rank", rank);
		comment.addProperty("content", call.required("content"));
		comment.addProperty("modify_time", now());
	}

	/** The user's comment on the marking of a question of an exam; a second one edits the first. */
	private JsonObject addComment(ExamServer.Call call) throws ExamServer.ApiError {
		int question = find(questions, required(call, "question"), "题目不存在").get("id").getAsInt();
		int exam = call.intParam("exam", 0);
		if (exam != 0) exam(call, exam);
		boolean corrected = false;
		for (JsonObject answer : list(answers)) {
			corrected |= answer.get("type").getAsInt() == 2 && answer.get("user").getAsInt() == userId(call)
					&& answer.get("question").getAsInt() == question && answer.get("exam").getAsInt() == exam
					&& answer.get("is_correcting").getAsBoolean();
		}
		if (!corrected) throw new ExamServer.ApiError(NOT_ALLOWED, "老师还没有批改这道题");
		JsonObject comment = comment(userId(call), question, exam);
		if (comment == null) {
			comment = new JsonObject();
			comment.addProperty("id", ExamServer.nextId(comments));
			comment.addProperty("user", userId(call));
			comment.addProperty("question", question);
			comment.addProperty("exam", exam);
			comment.addProperty("create_time", now());
			rate(call, comment);
			comments.add(comment);
		} else {
			rate(call, comment);
		}
		return server.ok(commentView(comment));
	}

	private JsonObject editComment(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject comment = ExamServer.byId(comments, call.id);
		if (comment == null || comment.get("user").getAsInt() != userId(call)) {
			throw new ExamServer.ApiError(NOT_FOUND, "评论不存在");
		}
		rate(call, comment);
		return server.ok(commentView(comment));
	}

	// ---------------------------------------------------------------- messages

	private JsonObject messageMore(ExamServer.Call call) {
		boolean unread = false;
		for (JsonObject message : list(messages)) {
			unread |= message.get("user").getAsInt() == userId(call) && !message.get("is_read").getAsBoolean();
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("has_more", unread);
		return reply;
	}

	/** The user's messages, newest first. */
	private JsonObject messageList(ExamServer.Call call) {
		JsonArray list = new JsonArray();
		for (int i = messages.size() - 1; i >= 0; i--) {
			JsonObject message = messages.get(i).getAsJsonObject();
			if (message.get("user").getAsInt() != userId(call)) continue;
			JsonObject view = message.deepCopy();
			view.addProperty("user", username(userId(call)));
			list.add(view);
		}
		JsonObject reply = new JsonObject();
		reply.add("messages", list);
		return reply;
	}

	/**
	 * The answer a message tells of, as its question in the answer's exam with the student's
	 * answers there (a teacher's message: the answer to mark); reading it marks the message read.
	 */
	private JsonObject messageInfo(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject message = ExamServer.byId(messages, call.id);
		if (message == null || message.get("user").getAsInt() != userId(call)) {
			throw new ExamServer.ApiError(NOT_FOUND, "消息不存在");
		}
		message.addProperty("is_read", true);
		JsonObject answer = ExamServer.byId(answers, message.get("object_id").getAsInt());
		int exam = answer.get("exam").getAsInt();
		JsonObject info = new JsonObject();
		info.addProperty("id", message.get("id").getAsInt());
		info.add("question", view(question(answer.get("question").getAsInt()), answer.get("user").getAsInt(), exam, 0));
		info.addProperty("text", message.get("text").getAsString());
		info.addProperty("exam_id", examKey(exam));
		info.addProperty("create_time", message.get("create_time").getAsString());
		info.addProperty("modify_time", message.get("modify_time").getAsString());
		info.addProperty("status", message.get("status").getAsInt());
		info.addProperty("is_read", true);
		return server.ok(info);
	}

	// ---------------------------------------------------------------- courses

	private JsonObject user(int id) {
		JsonObject user = server.account.user(id);
		JsonObject view = new JsonObject();
		view.addProperty("id", id);
		view.addProperty("username", user.get("username").getAsString());
		view.addProperty("u_nick", user.get("u_nick").getAsString());
		view.addProperty("avatar", user.get("avatar").getAsString());
		return view;
	}

	/** The courses of a category (1 written test, 2 interview). */
	private JsonObject courseList(ExamServer.Call call) throws ExamServer.ApiError {
		int category = required(call, "category");
		JsonArray list = new JsonArray();
		for (JsonObject course : list(courses)) {
			if (course.get("category").getAsInt() != category) continue;
			int start = course.get("start_day").getAsInt();
			JsonObject view = new JsonObject();
			view.addProperty("id", course.get("id").getAsInt());
			view.addProperty("title", course.get("title").getAsString());
			view.addProperty("start_date", day(start));
			view.addProperty("end_date", day(start + course.get("duration").getAsInt()));
			view.addProperty("duration", course.get("duration").getAsInt());
			view.addProperty("course_image", course.get("course_image").getAsString());
			view.addProperty("description", course.get("description").getAsString());
			view.addProperty("url", course.get("url").getAsString());
			view.addProperty("price", course.get("price").getAsString());
			JsonArray teachers = new JsonArray();
			for (JsonElement id : course.getAsJsonArray("teachers")) teachers.add(user(id.getAsInt()));
			JsonArray students = new JsonArray();
			for (JsonElement id : course.getAsJsonArray("students")) students.add(user(id.getAsInt()));
			view.add("teachers", teachers);
			view.add("students", students);
			list.add(view);
		}
		JsonObject reply = new JsonObject();
		reply.add("results", list);
		return reply;
	}
}

/*
 * Registers the written-test routes on the ExamServer in its constructor, after loading
 * exercises.json, saving its media files and pointing material content at the server's media URLs.
 * Exercises get up to ten shuffled matching ids, or a suite's questions, and an id equal to their
 * list position plus one; answer keeps the latest letters per question and stamps them from a
 * global order counter. Results compare sorted letters with the bank's answer, so letter order
 * never matters, and wrong questions, difficulty, solutions, scores, ranks and the user report are
 * recomputed from the stored Answers on each request.
 */
package com.garsarel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The stand-in's written-test part: question bank, exercises, answers, reports, solutions,
 * favourites, wrong questions, history, search, past papers and mock exams, radar and data report.
 * The bank is exercises.json: question types on the practice tree's ids (id/10000 is the group,
 * an id%100 == 0 a row of it), questions with their answers and analyses, materials, provinces,
 * and question suites in chapters: past papers (category 1) and mock exams (category 2).
 * Exercises are drawn from it per request and kept in memory with the answers sent to them.
 */
public class ExercisesApi {

	/** Answer results as the app reads them (AnswerItem, SolutionPager). */
	private static final int RIGHT = 2, WRONG = 1, NOT_ANSWERED = 0;
	/** Exercise states as the app reads them (ExercisesHistory, Examination). */
	private static final int STARTED = 1, FINISHED = 2;
	private static final int MOCK_EXAM = 2;
	/** The most questions an exercise drawn from the bank holds. */
	private static final int EXERCISE_SIZE = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final ExamServer server;
	private final JsonArray types;
	private final JsonArray questions;
	private final JsonArray materials;
	private final JsonArray provinces;
	private final JsonArray suites;
	private final List<Exercise> exercises = new ArrayList<>();
	private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
	private final Random random = new Random();
	private int answerCount;

	/** A user's answer to a question of an exercise: the letters last sent and the seconds spent in all. */
	private static class Answer {
		int question;
		String letters = "";
		int seconds;
		int order;
		LocalDateTime time;
	}

	/** An exercise of a user: its questions in order, its answers, time and state. */
	private static class Exercise {
		int id;
		int user;
		String name;
		JsonObject suite;
		List<Integer> questions = new ArrayList<>();
		Map<Integer, Answer> answers = new HashMap<>();
		int lastQuestion;
		/** Seconds spent; for a mock exam the seconds left. */
		int totalTime;
		int state = STARTED;
		LocalDateTime modifyTime = LocalDateTime.now();
		LocalDateTime submitTime;
	}

	ExercisesApi(ExamServer server) throws IOException {
		this.server = server;
		JsonObject data = ExamServer.load("exercises.json");
		types = data.getAsJsonArray("types");
		questions = data.getAsJsonArray("questions");
		materials = data.getAsJsonArray("materials");
		provinces = data.getAsJsonArray("provinces");
		suites = data.getAsJsonArray("suites");
		// the pictures the materials show are served under media/exercises/
		for (JsonElement name : data.getAsJsonArray("media")) {
			try (InputStream in = ExamServer.class.getResourceAsStream("/stub/" + name.getAsString())) {
				server.saveMedia("exercises", name.getAsString(), in.readAllBytes());
			} catch (ExamServer.ApiError e) {
				throw new IOException(e);
			}
		}
		for (JsonElement item : materials) {
			JsonObject material = item.getAsJsonObject();
			material.addProperty("content", material.get("content").getAsString()
					.replace("src=\"media/", "src=\"" + server.host() + "media/"));
		}
		server.route("GET", "/szgk/exercises/question_type/", call -> server.ok(types));
		server.route("GET", "/szgk/exercises/error_question_type/", call -> server.ok(countByType(wrongQuestions(userId(call)))));
		server.route("GET", "/szgk/exercises/favorite_question_type/", call -> server.ok(countByType(favorites(userId(call)))));
		server.route("GET", "/szgk/user/data/radar/", this::radar);
		server.route("GET", "/szgk/user/data/report/", this::userReport);
		server.route("GET", "/szgk/exercises/random/list/", call ->
				server.ok(content(create(call, "智能练习", draw(ofType(allQuestions(), 0)), null))));
		server.route("GET", "/szgk/exercises/classify/list/", call -> {
			JsonObject type = type(call);
			return server.ok(content(create(call, type.get("name").getAsString(),
					draw(ofType(allQuestions(), type.get("id").getAsInt())), null)));
		});
		server.route("GET", "/szgk/exercises/error_classify/list/", call -> {
			JsonObject type = type(call);
			return server.ok(content(create(call, type.get("name").getAsString() + "（错题）",
					draw(ofType(wrongQuestions(userId(call)), type.get("id").getAsInt())), null)));
		});
		server.route("GET", "/szgk/exercises/question/list/", call -> {
			JsonObject suite = ExamServer.byId(suites, call.intParam("qs_id", 0));
			if (suite == null) throw new ExamServer.ApiError(1020001, "试卷不存在");
			return server.ok(content(create(call, suite.get("name").getAsString(), suiteQuestions(suite), suite)));
		});
		server.route("GET", "/szgk/exercises/history/question/list/", this::resume);
		server.route("GET", "/szgk/exercises/history/list/", this::history);
		server.route("POST", "/szgk/exercises/history/list/report/", call -> server.ok(report(submit(call))));
		server.route("POST", "/szgk/exercises/report/", call -> examinationReport(submit(call)));
		server.route("GET", "/szgk/exercises/question/chapter/", this::typeResults);
		server.route("GET", "/szgk/exercises/question_suite/list/", this::suiteList);
		server.route("GET", "/szgk/exercises/province/list/", this::provinceList);
		server.route("POST", "/szgk/user/question/favorite/", call -> {
			int id = call.intParam("q_id", 0);
			if (question(id) == null) throw new ExamServer.ApiError(1020002, "题目不存在");
			if (call.intParam("flag", 0) == 1) {
				favorites(userId(call)).add(id);
			} else {
				favorites(userId(call)).remove(id);
			}
			return null;
		});
		server.route("GET", "/szgk/user/question/is/favorite/", call -> {
			JsonObject state = new JsonObject();
			state.addProperty("is_favorite", favorites(userId(call)).contains(call.intParam("q_id", 0)));
			return server.ok(state);
		});
		server.route("GET", "/szgk/question_manage/question/search/", this::search);
		server.route("POST", "/szgk/question_manage/question/search/solution/", call -> {
			JsonArray asked = call.body.getAsJsonArray("questions");
			if (asked == null) throw new ExamServer.ApiError(1000001, "缺少参数 questions");
			List<Integer> ids = new ArrayList<>();
			for (JsonElement id : asked) {
				if (question(id.getAsInt()) != null) ids.add(id.getAsInt());
			}
			return server.ok(solutions(ids, userId(call), null));
		});
		server.route("POST", "/szgk/exercises/question/solution/", call -> {
			Exercise exercise = exercise(call);
			return server.ok(solutions(exercise.questions, exercise.user, exercise));
		});
		server.route("GET", "/szgk/exercises/favorite_question_list/", call -> {
			List<Integer> ids = ofType(favorites(userId(call)), type(call).get("id").getAsInt());
			return server.ok(solutions(ids, userId(call), null));
		});
		server.route("POST", "/szgk/exercises/single/answer/submit/", this::answer);
		server.route("POST", "/szgk/exercises/total/time/update/", call -> {
			Exercise exercise = openExercise(call);
			exercise.totalTime = Integer.parseInt(call.required("e_time_total"));
			exercise.modifyTime = LocalDateTime.now();
			return null;
		});
	}

	private static int userId(ExamServer.Call call) {
		return call.user.get("id").getAsInt();
	}

	private JsonObject question(int id) {
		return ExamServer.byId(questions, id);
	}

	private int classify(int question) {
		return question(question).get("classify").getAsInt();
	}

	/** The question type the request names by question_type. */
	private JsonObject type(ExamServer.Call call) throws ExamServer.ApiError {
		JsonObject type = ExamServer.byId(types, call.intParam("question_type", 0));
		if (type == null) throw new ExamServer.ApiError(1020003, "题型不存在");
		return type;
	}

	/** Whether a question of the type classify is of the type: of its group, its row, or the type itself. */
	private static boolean belongs(int classify, int type) {
		if (type % 10000 == 0) return classify / 10000 == type / 10000;
		if (type % 100 == 0) return classify / 100 == type / 100;
		return classify == type;
	}

	private List<Integer> allQuestions() {
		List<Integer> ids = new ArrayList<>();
		for (JsonElement item : questions) {
			ids.add(item.getAsJsonObject().get("id").getAsInt());
		}
		return ids;
	}

	/** Those of the questions that are of the type; type 0 takes them all. */
	private List<Integer> ofType(Collection<Integer> ids, int type) {
		List<Integer> list = new ArrayList<>();
		for (int id : ids) {
			if (type == 0 || belongs(classify(id), type)) list.add(id);
		}
		return list;
	}

	/** Up to EXERCISE_SIZE of the questions, in random order. */
	private List<Integer> draw(List<Integer> ids) {
		Collections.shuffle(ids, random);
		return ids.subList(0, Math.min(ids.size(), EXERCISE_SIZE));
	}

	private Set<Integer> favorites(int user) {
		return favorites.computeIfAbsent(user, k -> new LinkedHashSet<>());
	}

	/** The groups and rows of the tree that hold any of the questions, each with how many it holds. */
	private JsonArray countByType(Collection<Integer> ids) {
		JsonArray list = new JsonArray();
		for (JsonElement item : types) {
			int type = item.getAsJsonObject().get("id").getAsInt();
			int count = ofType(ids, type).size();
			if (type % 100 == 0 && count > 0) {
				JsonObject view = item.getAsJsonObject().deepCopy();
				view.addProperty("count", count);
				list.add(view);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- exercises

	private Exercise create(ExamServer.Call call, String name, List<Integer> ids, JsonObject suite) throws ExamServer.ApiError {
		if (ids.isEmpty()) throw new ExamServer.ApiError(1020004, "没有可练习的题目");
		Exercise exercise = new Exercise();
		exercise.id = exercises.size() + 1;
		exercise.user = userId(call);
		exercise.name = name;
		exercise.suite = suite;
		exercise.questions.addAll(ids);
		if (isMock(suite)) exercise.totalTime = suite.get("time_limit").getAsInt();
		exercises.add(exercise);
		return exercise;
	}

	/** The user's exercise that the request names by e_id. */
	private Exercise exercise(ExamServer.Call call) throws ExamServer.ApiError {
		int id = call.intParam("e_id", 0);
		if (id < 1 || id > exercises.size() || exercises.get(id - 1).user != userId(call)) {
			throw new ExamServer.ApiError(1020005, "练习不存在");
		}
		return exercises.get(id - 1);
	}

	/** The exercise of the request, which must not be submitted yet. */
	private Exercise openExercise(ExamServer.Call call) throws ExamServer.ApiError {
		Exercise exercise = exercise(call);
		if (exercise.state == FINISHED) throw new ExamServer.ApiError(1020006, "练习已交卷");
		return exercise;
	}

	private static boolean isMock(JsonObject suite) {
		return suite != null && suite.get("category").getAsInt() == MOCK_EXAM;
	}

	private static int suiteId(Exercise exercise) {
		return exercise.suite == null ? 0 : exercise.suite.get("id").getAsInt();
	}

	private static List<Integer> suiteQuestions(JsonObject suite) {
		List<Integer> ids = new ArrayList<>();
		for (JsonElement chapter : suite.getAsJsonArray("chapters")) {
			for (JsonElement id : chapter.getAsJsonObject().getAsJsonArray("questions")) {
				ids.add(id.getAsInt());
			}
		}
		return ids;
	}

	/** The chapters of a suite as {c_id, c_name, c_count}; none for an exercise of the bank. */
	private static JsonArray chapters(JsonObject suite) {
		JsonArray list = new JsonArray();
		if (suite == null) return list;
		for (JsonElement item : suite.getAsJsonArray("chapters")) {
			JsonObject chapter = item.getAsJsonObject();
			JsonObject view = new JsonObject();
			view.addProperty("c_id", chapter.get("id").getAsInt());
			view.addProperty("c_name", chapter.get("name").getAsString());
			view.addProperty("c_count", chapter.getAsJsonArray("questions").size());
			list.add(view);
		}
		return list;
	}

	/** The materials the questions refer to, each once. */
	private JsonArray materialsOf(List<Integer> ids) {
		Set<Integer> seen = new HashSet<>();
		JsonArray list = new JsonArray();
		for (int id : ids) {
			JsonElement material = question(id).get("material_id");
			if (material != null && seen.add(material.getAsInt())) {
				list.add(ExamServer.byId(materials, material.getAsInt()));
			}
		}
		return list;
	}

	/** The exercise as it is handed out: its questions without answers, their materials, its suite's chapters. */
	private JsonObject content(Exercise exercise) {
		JsonObject data = new JsonObject();
		data.addProperty("e_id", exercise.id);
		data.add("materials", materialsOf(exercise.questions));
		JsonArray list = new JsonArray();
		for (int id : exercise.questions) {
			JsonObject question = question(id);
			JsonObject view = new JsonObject();
			for (String key : new String[]{"id", "title", "options", "type", "material_id"}) {
				if (question.has(key)) view.add(key, question.get(key));
			}
			view.addProperty("is_favorite", favorites(exercise.user).contains(id) ? 1 : 0);
			list.add(view);
		}
		data.add("questions", list);
		data.add("chapters", chapters(exercise.suite));
		data.addProperty("qs_id", suiteId(exercise));
		return data;
	}

	/** An unfinished exercise as it was left: its answers, time and the last question answered. */
	private JsonObject resume(ExamServer.Call call) throws ExamServer.ApiError {
		Exercise exercise = exercise(call);
		JsonObject data = content(exercise);
		JsonArray answers = new JsonArray();
		for (int id : exercise.questions) {
			Answer answer = exercise.answers.get(id);
			if (answer != null) {
				JsonObject item = new JsonObject();
				item.addProperty("q_id", id);
				item.addProperty("q_answer", answer.letters);
				answers.add(item);
			}
		}
		data.add("answers", answers);
		data.addProperty("last_question_id", exercise.lastQuestion);
		data.addProperty("total_time", exercise.totalTime);
		return server.ok(data);
	}

	private JsonObject answer(ExamServer.Call call) throws ExamServer.ApiError {
		Exercise exercise = openExercise(call);
		int id = call.intParam("q_id", 0);
		if (!exercise.questions.contains(id)) throw new ExamServer.ApiError(1020007, "题目不在练习中");
		Answer answer = exercise.answers.computeIfAbsent(id, k -> new Answer());
		answer.question = id;
		String letters = call.param("q_answer");
		answer.letters = letters == null ? "" : letters;
		answer.seconds += call.intParam("q_time", 0);
		answer.order = ++answerCount;
		answer.time = LocalDateTime.now();
		exercise.lastQuestion = id;
		exercise.modifyTime = answer.time;
		return null;
	}

	/**
	 * The user's exercises, newest first, one page (p_page from 1, p_count a page). Mock exams
	 * are left out: their own list resumes them, with the time that counts down.
	 */
	private JsonObject history(ExamServer.Call call) {
		int page = call.intParam("p_page", 1);
		int size = call.intParam("p_count", 20);
		List<Exercise> mine = new ArrayList<>();
		for (int i = exercises.size() - 1; i >= 0; i--) {
			Exercise exercise = exercises.get(i);
			if (exercise.user == userId(call) && !isMock(exercise.suite)) mine.add(exercise);
		}
		JsonArray list = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(mine.size(), page * size); i++) {
			Exercise exercise = mine.get(i);
			JsonObject item = new JsonObject();
			item.addProperty("e_id", exercise.id);
			item.addProperty("name", exercise.name);
			item.addProperty("total_num", exercise.questions.size());
			item.addProperty("right_num", count(exercise, RIGHT));
			item.addProperty("state", exercise.state);
			item.addProperty("difficulty", difficulty(exercise));
			item.addProperty("modify_time", exercise.modifyTime.format(TIME));
			list.add(item);
		}
		return server.ok(list);
	}

	/** The letters the user last sent to each question of the user's latest exercise, by question id. */
	public Map<Integer, String> latestAnswers(String mobile) {
		synchronized (server) {
			Map<Integer, String> letters = new HashMap<>();
			for (Exercise exercise : exercises) {
				if (exercise.user != server.account.userByMobile(mobile).get("id").getAsInt()) continue;
				letters.clear();
				for (Answer answer : exercise.answers.values()) letters.put(answer.question, answer.letters);
			}
			return letters;
		}
	}

	/** The ids of the user's favourite questions. */
	public Set<Integer> favoriteQuestions(String mobile) {
		synchronized (server) {
			return new HashSet<>(favorites(server.account.userByMobile(mobile).get("id").getAsInt()));
		}
	}

	// ---------------------------------------------------------------- results

	private static String sorted(String letters) {
		char[] chars = letters.toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	private boolean right(Answer answer) {
		return sorted(answer.letters).equals(sorted(question(answer.question).get("answer").getAsString()));
	}

	private int result(Exercise exercise, int question) {
		Answer answer = exercise.answers.get(question);
		if (answer == null || answer.letters.isEmpty()) return NOT_ANSWERED;
		return right(answer) ? RIGHT : WRONG;
	}

	private int count(Exercise exercise, int result) {
		int count = 0;
		for (int id : exercise.questions) {
			if (result(exercise, id) == result) count++;
		}
		return count;
	}

	/** The answers given (not left empty) in the exercises of the user, or of all users for user 0. */
	private List<Answer> given(int user) {
		List<Answer> list = new ArrayList<>();
		for (Exercise exercise : exercises) {
			if (user != 0 && exercise.user != user) continue;
			for (Answer answer : exercise.answers.values()) {
				if (!answer.letters.isEmpty()) list.add(answer);
			}
		}
		return list;
	}

	/** The questions whose latest answer by the user is wrong. */
	private Set<Integer> wrongQuestions(int user) {
		Map<Integer, Answer> latest = new HashMap<>();
		for (Answer answer : given(user)) {
			latest.merge(answer.question, answer, (a, b) -> a.order > b.order ? a : b);
		}
		Set<Integer> wrong = new TreeSet<>();
		for (Answer answer : latest.values()) {
			if (!right(answer)) wrong.add(answer.question);
		}
		return wrong;
	}

	/** How hard the exercise's questions are, 0 to 100: the share of wrong answers to them by all users. */
	private int difficulty(Exercise exercise) {
		int all = 0, wrong = 0;
		for (Answer answer : given(0)) {
			if (!exercise.questions.contains(answer.question)) continue;
			all++;
			if (!right(answer)) wrong++;
		}
		return all == 0 ? 0 : Math.round(100f * wrong / all);
	}

	private static float round2(float value) {
		return Math.round(value * 100) / 100f;
	}

	/**
	 * The exercise of the request, submitted if it is not yet: e_time is the minutes it took
	 * (0 when only the report is asked for).
	 */
	private Exercise submit(ExamServer.Call call) throws ExamServer.ApiError {
		Exercise exercise = exercise(call);
		if (exercise.state != FINISHED) {
			int seconds = call.intParam("e_time", 0) * 60;
			if (isMock(exercise.suite)) {
				exercise.totalTime = Math.max(0, Math.min(exercise.totalTime, exercise.suite.get("time_limit").getAsInt() - seconds));
			} else {
				exercise.totalTime = Math.max(exercise.totalTime, seconds);
			}
			exercise.state = FINISHED;
			exercise.submitTime = LocalDateTime.now();
			exercise.modifyTime = exercise.submitTime;
		}
		return exercise;
	}

	private JsonObject report(Exercise exercise) {
		JsonArray results = new JsonArray();
		for (int id : exercise.questions) {
			Answer answer = exercise.answers.get(id);
			JsonObject item = new JsonObject();
			item.addProperty("q_id", id);
			item.addProperty("q_result", result(exercise, id));
			item.addProperty("q_answer", answer == null ? "" : answer.letters);
			results.add(item);
		}
		JsonObject report = new JsonObject();
		report.addProperty("total_num", exercise.questions.size());
		report.addProperty("right_num", count(exercise, RIGHT));
		report.addProperty("wrong_num", count(exercise, WRONG));
		report.addProperty("difficulty", difficulty(exercise));
		report.addProperty("submit_time", exercise.submitTime.format(TIME));
		report.add("answer_result", results);
		report.add("chapters", chapters(exercise.suite));
		report.addProperty("qs_id", suiteId(exercise));
		report.addProperty("title", exercise.name);
		return report;
	}

	private static float totalScore(Exercise exercise) {
		return exercise.suite == null ? 100 : exercise.suite.get("total_score").getAsFloat();
	}

	/** The score of a submitted exercise: its share of the suite's total score by right answers. */
	private float score(Exercise exercise) {
		return round2(totalScore(exercise) * count(exercise, RIGHT) / exercise.questions.size());
	}

	/** The scores of the submitted exercises of a suite, by all users. */
	private List<Float> scores(JsonObject suite) {
		List<Float> scores = new ArrayList<>();
		for (Exercise exercise : exercises) {
			if (exercise.suite == suite && exercise.state == FINISHED) scores.add(score(exercise));
		}
		return scores;
	}

	/** A mock exam's report: the exercise report with its score, the average, its rank among all the suite's. */
	private JsonObject examinationReport(Exercise exercise) {
		JsonObject report = report(exercise);
		float score = score(exercise);
		List<Float> scores = exercise.suite == null ? List.of(score) : scores(exercise.suite);
		int rank = 1;
		float sum = 0;
		for (float other : scores) {
			sum += other;
			if (other > score) rank++;
		}
		report.addProperty("score", score);
		report.addProperty("total_score", totalScore(exercise));
		report.addProperty("avg_score", round2(sum / scores.size()));
		report.addProperty("rank", rank);
		report.addProperty("total_exercise_times", scores.size());
		return report;
	}

	/**
	 * An exercise's results by question type: without question_type by the groups of its
	 * questions, with one by the rows of that group.
	 */
	private JsonObject typeResults(ExamServer.Call call) throws ExamServer.ApiError {
		Exercise exercise = exercise(call);
		int parent = call.intParam("question_type", 0);
		// per type: questions, answered, right, seconds
		Map<Integer, int[]> sums = new TreeMap<>();
		for (int id : exercise.questions) {
			int classify = classify(id);
			if (parent != 0 && !belongs(classify, parent)) continue;
			int[] sum = sums.computeIfAbsent(parent == 0 ? classify / 10000 * 10000 : classify / 100 * 100, k -> new int[4]);
			int result = result(exercise, id);
			Answer answer = exercise.answers.get(id);
			sum[0]++;
			if (result != NOT_ANSWERED) sum[1]++;
			if (result == RIGHT) sum[2]++;
			if (answer != null) sum[3] += answer.seconds;
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, int[]> entry : sums.entrySet()) {
			int[] sum = entry.getValue();
			JsonObject row = new JsonObject();
			row.addProperty("question_type_id", entry.getKey());
			row.addProperty("question_type_name", ExamServer.byId(types, entry.getKey()).get("name").getAsString());
			row.addProperty("num_total", sum[0]);
			row.addProperty("num_answer", sum[1]);
			row.addProperty("num_right", sum[2]);
			row.addProperty("correct_rate", round2((float) sum[2] / sum[0]));
			row.addProperty("sum_duration", sum[3]);
			list.add(row);
		}
		return server.ok(list);
	}

	// ---------------------------------------------------------------- solutions and search

	/**
	 * The questions with their answers and analyses, in the order given: how often all users
	 * answered each, how many rightly, the wrong answer given most, the user's favourite state,
	 * and in an exercise the seconds the user spent on it there.
	 */
	private JsonObject solutions(List<Integer> ids, int user, Exercise exercise) {
		List<Answer> all = given(0);
		JsonArray list = new JsonArray();
		for (int i = 0; i < ids.size(); i++) {
			int id = ids.get(i);
			int times = 0, right = 0;
			Map<String, Integer> wrong = new LinkedHashMap<>();
			for (Answer answer : all) {
				if (answer.question != id) continue;
				times++;
				if (right(answer)) {
					right++;
				} else {
					wrong.merge(sorted(answer.letters), 1, Integer::sum);
				}
			}
			String error = "";
			for (Map.Entry<String, Integer> entry : wrong.entrySet()) {
				if (error.isEmpty() || entry.getValue() > wrong.get(error)) error = entry.getKey();
			}
			Answer answer = exercise == null ? null : exercise.answers.get(id);
			JsonObject solution = question(id).deepCopy();
			solution.addProperty("index", i + 1);
			solution.addProperty("times", times);
			solution.addProperty("accuracy", times == 0 ? 0 : round2((float) right / times));
			solution.addProperty("error", error);
			solution.addProperty("time", answer == null ? 0 : answer.seconds);
			solution.addProperty("is_favorite", favorites(user).contains(id) ? 1 : 0);
			list.add(solution);
		}
		JsonObject data = new JsonObject();
		data.add("materials", materialsOf(ids));
		data.add("questions", list);
		return data;
	}

	/** The ids of the questions whose title or an option holds the key; an empty key finds none. */
	private JsonObject search(ExamServer.Call call) {
		String key = call.param("key") == null ? "" : call.param("key").trim();
		JsonArray ids = new JsonArray();
		for (JsonElement item : key.isEmpty() ? new JsonArray() : questions) {
			JsonObject question = item.getAsJsonObject();
			boolean found = question.get("title").getAsString().contains(key);
			for (JsonElement option : question.getAsJsonArray("options")) {
				found |= option.getAsString().contains(key);
			}
			if (found) ids.add(question.get("id").getAsInt());
		}
		return server.ok(ids);
	}

	// ---------------------------------------------------------------- past papers and mock exams

	/**
	 * The question suites of a category (1 past papers, 2 mock exams), or the past papers of a
	 * province: times taken and average score by all users, and the user's state in each with
	 * the exercise of it (0 not started, 1 started, 2 submitted).
	 */
	private JsonObject suiteList(ExamServer.Call call) {
		int category = call.intParam("category", 1);
		JsonArray list = new JsonArray();
		for (JsonElement item : suites) {
			JsonObject suite = item.getAsJsonObject();
			if (suite.get("category").getAsInt() != category) continue;
			if (call.param("province") != null
					&& (!suite.has("province") || suite.get("province").getAsInt() != call.intParam("province", 0))) continue;
			Exercise latest = null;
			for (Exercise exercise : exercises) {
				if (exercise.user == userId(call) && exercise.suite == suite) latest = exercise;
			}
			List<Float> scores = scores(suite);
			float sum = 0;
			for (float score : scores) sum += score;
			JsonObject view = new JsonObject();
			view.addProperty("qs_id", suite.get("id").getAsInt());
			view.addProperty("qs_name", suite.get("name").getAsString());
			view.addProperty("qs_year", suite.get("year").getAsInt());
			view.addProperty("qs_difficulty", suite.get("difficulty").getAsFloat());
			view.addProperty("qs_score", scores.isEmpty() ? 0 : round2(sum / scores.size()));
			view.addProperty("qs_times", scores.size());
			view.addProperty("question_num", suiteQuestions(suite).size());
			view.addProperty("category", category);
			view.addProperty("status", latest == null ? 0 : latest.state);
			view.addProperty("exercise_id", latest == null ? 0 : latest.id);
			list.add(view);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("count", list.size());
		reply.add("questionsuites", list);
		return reply;
	}

	/** The provinces with how many past papers each has and their average difficulty. */
	private JsonObject provinceList(ExamServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonElement item : provinces) {
			JsonObject province = item.getAsJsonObject();
			int count = 0;
			float difficulty = 0;
			for (JsonElement suite : suites) {
				JsonObject paper = suite.getAsJsonObject();
				if (paper.has("province") && paper.get("province").getAsInt() == province.get("id").getAsInt()) {
					count++;
					difficulty += paper.get("difficulty").getAsFloat();
				}
			}
			JsonObject view = province.deepCopy();
			view.addProperty("exam_count", count);
			view.addProperty("difficulty", count == 0 ? 0 : Math.round(10 * difficulty / count) / 10f);
			list.add(view);
		}
		return server.ok(list);
	}

	// ---------------------------------------------------------------- the user's data

	/** The user's share of right answers in each group, 0 to 100, 0 where none was given. */
	private int[] groupScores(int user) {
		int[] right = new int[5], all = new int[5];
		for (Answer answer : given(user)) {
			int group = classify(answer.question) / 10000 - 1;
			all[group]++;
			if (right(answer)) right[group]++;
		}
		int[] scores = new int[5];
		for (int i = 0; i < 5; i++) {
			scores[i] = all[i] == 0 ? 0 : Math.round(100f * right[i] / all[i]);
		}
		return scores;
	}

	/** The forecast score, 0 to 100: the mean of the five group scores. */
	private int forecast(int user) {
		int sum = 0;
		for (int score : groupScores(user)) sum += score;
		return Math.round(sum / 5f);
	}

	private JsonObject radar(ExamServer.Call call) {
		int[] scores = groupScores(userId(call));
		JsonArray list = new JsonArray();
		for (int i = 0; i < scores.length; i++) {
			JsonObject item = new JsonObject();
			item.addProperty("id", (i + 1) * 10000);
			item.addProperty("value", scores[i]);
			list.add(item);
		}
		return server.ok(list);
	}

	/**
	 * The user's data report: days practised, minutes spent, exercises practised, answers given
	 * and the percentage right, the forecast score, and where the user stands by answers and by
	 * forecast among the users who practised.
	 */
	private JsonObject userReport(ExamServer.Call call) {
		int me = userId(call);
		List<Answer> answers = given(me);
		Set<Integer> users = new TreeSet<>();
		users.add(me);
		int seconds = 0, practised = 0;
		for (Exercise exercise : exercises) {
			users.add(exercise.user);
			if (exercise.user != me) continue;
			seconds += isMock(exercise.suite) ? exercise.suite.get("time_limit").getAsInt() - exercise.totalTime : exercise.totalTime;
			if (count(exercise, RIGHT) + count(exercise, WRONG) > 0) practised++;
		}
		int maxCount = 0, maxForecast = 0, countRank = 1, forecastRank = 1;
		for (int user : users) {
			int answered = given(user).size(), forecast = forecast(user);
			maxCount = Math.max(maxCount, answered);
			maxForecast = Math.max(maxForecast, forecast);
			if (answered > answers.size()) countRank++;
			if (forecast > forecast(me)) forecastRank++;
		}
		int right = 0;
		Set<LocalDate> days = new HashSet<>();
		for (Answer answer : answers) {
			if (right(answer)) right++;
			days.add(answer.time.toLocalDate());
		}
		JsonObject data = new JsonObject();
		data.addProperty("total_user_num", users.size());
		data.addProperty("exercise_day", days.size());
		data.addProperty("exercise_time", Math.round(seconds / 60f));
		data.addProperty("exercise_count", practised);
		data.addProperty("answer_count", answers.size());
		// the app shows it as the rate of right answers
		data.addProperty("correct_count", answers.isEmpty() ? 0 : Math.round(100f * right / answers.size()));
		data.addProperty("max_question_count", maxCount);
		data.addProperty("count_rank_index", countRank);
		data.addProperty("forecast_score", forecast(me));
		data.addProperty("max_forecast_score", maxForecast);
		data.addProperty("score_rank_index", forecastRank);
		return server.ok(data);
	}
}

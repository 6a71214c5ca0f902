package com.garsarel.stub;

/**
 * The stand-in's written-test part: question bank, exercises, answers, reports, solutions,
 * favourites, wrong questions, history, search, past papers and mock exams, radar and data report.
 */
class ExercisesApi {

	private final ExamServer server;

	ExercisesApi(ExamServer server) {
		this.server = server;
	}
}

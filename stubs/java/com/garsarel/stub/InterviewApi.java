package com.garsarel.stub;

/**
 * The stand-in's interview part: categories, slideshow, daily question, questions, recorded
 * answers, favourites, search, history, homework, marking, comments, courses and messages.
 */
class InterviewApi {

	private final ExamServer server;

	InterviewApi(ExamServer server) {
		this.server = server;
	}
}

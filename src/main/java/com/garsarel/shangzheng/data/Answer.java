/*
 * Parcelable value for one answered question, so answers can travel in an Intent or a Bundle; its
 * fields are fixed at construction.
 */
package com.garsarel.shangzheng.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's answer to one question of a submitted exercise: the question id, its result and the
 * chosen option letters such as "AC".
 */
public class Answer implements Parcelable {

	private int id;
	private int result;
	private String answer;

	public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
		public Answer createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads run id, result, answer,
			// matching the order in which writeToParcel writes.
			return new Answer(in.readInt(), in.readInt(), in.readString());
		}

		public Answer[] newArray(int size) {
			return new Answer[size];
		}
	};

	public Answer(int id, int result, String answer) {
		this.id = id;
		this.result = result;
		this.answer = answer;
	}

	public int getId() {
		return id;
	}

	public int getResult() {
		return result;
	}

	public String getAnswer() {
		return answer;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so there are no content flags.
		return 0;
	}

	// same order as CREATOR reads: id, result, answer
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(result);
		// writeString accepts null, so an Answer with no letters comes back with a null answer.
		dest.writeString(answer);
	}
}

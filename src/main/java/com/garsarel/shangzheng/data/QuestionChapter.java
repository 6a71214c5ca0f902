/*
 * A chapter entry with an id, a name and a question count. Its tip text is looked up from
 * Common.mChapterTips by name at construction. As a Parcelable it writes only id, name and count.
 * CREATOR rebuilds the object through the same constructor, so the tip is looked up again on the
 * receiving side instead of being carried in the parcel.
 */
package com.garsarel.shangzheng.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsarel.shangzheng.common.Common;

public class QuestionChapter implements Parcelable{
	
	private int id;
	private String name;
	private int count;
	private String tip;
	
	public static final Parcelable.Creator<QuestionChapter> CREATOR = new Parcelable.Creator<QuestionChapter>() {
		public QuestionChapter createFromParcel(Parcel in) {
			return new QuestionChapter(in.readInt(),in.readString(),in.readInt());
		}

		public QuestionChapter[] newArray(int size) {
			return new QuestionChapter[size];
		}
	};

	public QuestionChapter(int id,String name, int count) {

		this.id = id;
		this.name = name;
		this.count = count;
		// A name that is missing from the map, or a null name, gives a null tip.
		this.tip = Common.mChapterTips.get(name);
	}

	
	public int getId() {
		return id;
	}


	
	public int getCount() {
		return count;
	}
	

	public String getName() {
		return name;
	}
	
	public String getTip() {
		return tip;
	}


	@Override
	public String toString() {
		return "QuestionChapter [id=" + id + ", name=" + name + ", count="
				+ count + ", tip=" + tip + "]";
	}


	@Override
	public int describeContents() {
		return 0;
	}

	// same order as CREATOR reads: id, name, count
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(count);
	}

}

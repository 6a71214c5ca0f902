/*
 * A comparator that passes each comparison to ExerciseReportRow.compareTo, so sorting with it
 * gives that class's natural order.
 */
package com.garsarel.shangzheng.common;

import com.garsarel.shangzheng.bean.ExerciseReportRow;

import java.util.Comparator;

public class ExerciseReportRowSort implements Comparator<ExerciseReportRow>{
	
	@Override
	public int compare(ExerciseReportRow lhs, ExerciseReportRow rhs) {
		return lhs.compareTo(rhs);
	}

}

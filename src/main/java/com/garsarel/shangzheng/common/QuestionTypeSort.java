/*
 * A comparator that hands each comparison to QuestionType.compareTo, so sorted lists follow that
 * type's natural order.
 */
package com.garsarel.shangzheng.common;

import com.garsarel.shangzheng.data.QuestionType;

import java.util.Comparator;

public class QuestionTypeSort implements Comparator<QuestionType>{
	
	@Override
	public int compare(QuestionType lhs, QuestionType rhs) {		
		return lhs.compareTo(rhs);
	}

}

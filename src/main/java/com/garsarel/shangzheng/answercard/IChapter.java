/*
 * Describes a chapter by its display name and its number of questions.
 */
package com.garsarel.shangzheng.answercard;

public interface IChapter {
    public int getQuestionCount();
    public String getName();
}

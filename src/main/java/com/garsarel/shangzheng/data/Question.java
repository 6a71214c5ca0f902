/*
 * The base question model: text, options, a type code, a material link, a favor flag and a mutable
 * list of chosen option indices. addOptionSelect and deleteOptionSelect route on the type. Type 1
 * keeps at most one selection, replacing it on each pick. Every other type builds up a list of
 * distinct indices in the order they were picked. ExamQuestion and QuestionSolution extend this
 * class and inherit its selection handling.
 */
package com.garsarel.shangzheng.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable{

	private static final long serialVersionUID = -8210900649198403672L;
	 
	private int isFavor;//0未收藏、1已收藏
	private int id;//题目id
	private String title;//题目
	private ArrayList<String> option;//选项
	private int type;//题目类型（1单选题、2多选题、3不定项选择题）
	private int materialId;//对应材料Id
	private ArrayList<Integer> optionSelect = new ArrayList<Integer>();//被选中的答案索引
	
	
	public Question(int id,
			 String title,
			 ArrayList<String> option,
			 int type,
			 int materialId) {
		this.id = id;
		this.title = title;
		this.option = option;
		this.type = type;
		this.materialId = materialId;	
	}

	public void setFavor(int isFavor) {
		this.isFavor = isFavor;
	}
	
	public int getFavor() {
		return this.isFavor;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Any type other than 1, 2 or 3 returns null, so display code must handle null.
	 */
	public String getTypeName() {
		
		String typeName = null;
		
		if(type == 1){
			typeName = "单选题";
		}
		else if(type == 2){
			typeName = "多选题";
		}
		else if(type == 3){
			typeName = "不定项选择题";
		}

		
		return typeName;
	}

	public ArrayList<String> getOption() {
		return option;
	}

	public int getMaterialId() {
		return materialId;
	}

	public void addSingleOption(int index)
	{
		optionSelect.clear();
		optionSelect.add(index);
	}
	
	/**
	 * The linear scan returns early when the index is already chosen, so this path never adds a
	 * duplicate and keeps the order of picks.
	 */
	public void addMultiOption(int index)
	{
		
		for(int i=0; i<optionSelect.size();i++){
			// The Integer is unboxed here, so values are compared, not object references.
			if(index == optionSelect.get(i)){
				return;
			}
		}
		optionSelect.add(index);
	}
	
	public void addOptionSelect(int index) {
		if(this.type==1){//1单选题
			addSingleOption(index);
		}
		else{
			addMultiOption(index);
		}
	}

	/**
	 * For type 1 the index is ignored and the whole selection is cleared.
	 */
	public void deleteOptionSelect(int index) {
		if(this.type==1){//1单选题
			deleteSingleOption();
		}
		else{
			deleteMultiOption(index);
		}
	}
	
	public void deleteSingleOption()
	{
		optionSelect.clear();
	}
	
	public void deleteMultiOption(int index)
	{
		
		for(int i=0; i<optionSelect.size();i++){
			if(index ==  optionSelect.get(i)){
				// Because i is an int, remove(i) removes by position rather than by value.
				optionSelect.remove(i);
			}
		}
	}

	/**
	 * This is the live list, so edits by the caller change this question's selection directly.
	 */
	public ArrayList<Integer> getOptionSelect() {
		return optionSelect;
	}

	@Override
	public String toString() {
		return "Question [isFavor=" + isFavor + ", id=" + id + ", title="
				+ title + ", option=" + option + ", type=" + type
				+ ", materialId=" + materialId + ", optionSelect="
				+ optionSelect + "]";
	}

}

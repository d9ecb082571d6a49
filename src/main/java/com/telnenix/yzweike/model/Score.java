/*
 * One subject row of a score result; ScoreModel.create fills a list of these from the score array.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Score extends BaseModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("subject")
	public String subject;//科目
	
	@SerializedName("result")
	public String result;//成绩

}

/*
 * Student identity block of a score result, filled by ScoreModel.create from its info object; all
 * four keys are read as strings.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Info extends BaseModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("district")
	public String district;//区县
	
	@SerializedName("school")
	public String school;//学校
	
	@SerializedName("name")
	public String name;//姓名
	
	@SerializedName("test_no")
	public String test_no;//考号

}

package com.telnenix.yzweike.model;

import java.io.Serializable;

public class SearchParams implements Serializable {

	// Parameter:
	// name//模糊搜索  
	//level 年级阶段 ID 默认 0   
	//school 学校 ID 默认 0   
	//grade 年级 ID 默认 0   
	//subject 班级 ID 默认 0   
	//version 版本 ID 默认 0  
	//category 分类
	//zone 区县
	
	public String name = "";
	/**
	 * Every field defaults to an empty string, not null, so values can be appended or compared
	 * without null checks. The _tag fields hold the chosen ids, which are sent; the others hold the
	 * names shown.
	 */
	public String level = "";//选择后填写
	public String level_tag = "";//显示用
	public String school = "";
	public String school_tag = "";//显示用，等于学选择后的名称
	public String grade = "";//选择后填写
	public String grade_tag = "";//显示用
	public String subject = "";//选择后填写
	public String subject_tag = "";//显示用
	public String version = "";
	public String version_tag = "";//显示用
	public String category = "";
	public String category_tag = "";//显示用
	public String zone = "";
	
	/**
	 * category, category_tag and zone are not cleared here and keep their values across a reset.
	 */
	public void reset () {
		name = "";
		level = "";
		school = "";
		grade = "";
		subject = "";
		version = "";
		
		level_tag = "";
		school_tag = "";
		grade_tag = "";
		subject_tag = "";
		version_tag = "";
	}
	
}

/*
 * Holds one chapter record as the server sends it, parsed with the shared Api.gson either as a
 * list by getListSelf or singly by create. The school, course, grade, volume, version and
 * book_level ids come as numbers, each paired with a matching *_name text field.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MXZQChapterModel implements Serializable{
	
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	public long id;

	@SerializedName("title")
	public String title;

	/**
	 * vnum and the other long fields default to 0 when their key is absent, so a 0 here cannot be
	 * told apart from a missing value.
	 */
	@SerializedName("vnum")
	public long vnum;

	@SerializedName("sourceid")
	public long sourceid;

	@SerializedName("thumbnail")
	public String thumbnail;

	@SerializedName("create_time")
	public String create_time;

	@SerializedName("school")
	public long school;

	@SerializedName("school_name")
	public String school_name;

	@SerializedName("course")
	public long course;

	@SerializedName("course_name")
	public String course_name;

	@SerializedName("book_level")
	public long book_level;

	@SerializedName("volume")
	public long volume;

	@SerializedName("volume_name")
	public String volume_name;

	@SerializedName("level_name")
	public String level_name;

	@SerializedName("grade_name")
	public String grade_name;

	@SerializedName("version_name")
	public String version_name;

	@SerializedName("version")
	public long version;

	@SerializedName("grade")
	public long grade;
	
	
	/**
	 * A null return covers both unparsable text and a wrongly typed value in any one element, so
	 * one bad entry discards the whole list.
	 */
	public static List<MXZQChapterModel> getListSelf(String json) {
		List<MXZQChapterModel> model = null;
		try {
			Type listType = new TypeToken<List<MXZQChapterModel>>() {
			}.getType();
			model = Api.gson.fromJson(json, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public static MXZQChapterModel create(String json) {
		MXZQChapterModel model = null;
		try {
			Type type = new TypeToken<MXZQChapterModel>() {
			}.getType();
			model = Api.gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}

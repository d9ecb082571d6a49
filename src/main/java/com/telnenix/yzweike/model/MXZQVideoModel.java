/*
 * Describes one video with its author, playback and counter fields, plus the school, course, grade
 * and volume it belongs to, parsed from JSON by the shared Api.gson. getListSelf reads an array
 * and create reads a single object. Both turn any parse exception into a null result, so callers
 * test for null before use.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MXZQVideoModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	public long id;
	
	@SerializedName("video_id")
	public long video_id;
	
	@SerializedName("video_title")
	public String video_title;
	
	@SerializedName("video_pic")
	public String video_pic;
	
	@SerializedName("video_type")
	public String video_type;
	
	@SerializedName("introduce")
	public String introduce;
	
	/**
	 * is_collection and is_good are longs, not booleans, so Gson accepts 0 or 1 here, while a JSON
	 * true or false fails the whole parse.
	 */
	@SerializedName("is_collection")
	public long is_collection;
	
	@SerializedName("author_name")
	public String author_name;
	
	@SerializedName("author_introduce")
	public String author_introduce;
	
	@SerializedName("job")
	public String job;
	
	@SerializedName("play_url")
	public String play_url;
	
	@SerializedName("play_count")
	public long play_count;
	
	@SerializedName("good_count")
	public long good_count;
	
	@SerializedName("is_good")
	public long is_good;
	
	@SerializedName("school_name")
	public String school_name;
	
	@SerializedName("level_name")
	public String level_name;
	
	@SerializedName("grade_name")
	public String grade_name;
	
	@SerializedName("course_name")
	public String course_name;
	
	@SerializedName("course")
	public long course;
	
	@SerializedName("school")
	public long school;
	
	@SerializedName("book_level")
	public long book_level;
	
	@SerializedName("volume_name")
	public String volume_name;
	
	@SerializedName("grade")
	public long grade;
	
	@SerializedName("volume")
	public long volume;
	
	@SerializedName("share_h5_url")
	public String share_h5_url;
	
	@SerializedName("search_key")
	public String search_key;
	
	/**
	 * attachment_name and attachment_url stay null when the JSON has no attachment keys.
	 */
	@SerializedName("attachment_name")
	public String attachment_name;
	
	@SerializedName("attachment_url")
	public String attachment_url;
	
	@SerializedName("version")
	public long version;
	
	@SerializedName("version_name")
	public String version_name;

	public static List<MXZQVideoModel> getListSelf(String json) {
		List<MXZQVideoModel> model = null;
		try {
			Type listType = new TypeToken<List<MXZQVideoModel>>() {
			}.getType();
			model = Api.gson.fromJson(json, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public static MXZQVideoModel create(String json) {
		MXZQVideoModel model = null;
		try {
			// This class is not generic, so this TypeToken yields the same Type as
			// MXZQVideoModel.class.
			Type type = new TypeToken<MXZQVideoModel>() {
			}.getType();
			model = Api.gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}

/*
 * Holds one video as the server returns it, covering its title, pictures, URLs, teacher, counters
 * and class placement, and parses it with the shared Api.gson: getListSelf for an array, create
 * for one object. Both methods catch any exception, print it and return null, so one malformed
 * element or wrongly typed value loses the whole result.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class VideoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("video_title")
    public String video_title;

    @SerializedName("video_intro")
    public String video_intro;

    @SerializedName("introduce")
    public String introduce;

    @SerializedName("video_pic")
    public String video_pic;

    /**
     * video_url and play_url come from separate keys, and both are kept as received.
     */
    @SerializedName("video_url")
    public String video_url;

    /**
     * video_type is an int here but a String in MXZQVideoModel, so a non-numeric type value fails
     * this parse.
     */
    @SerializedName("video_type")
    public int video_type;

    @SerializedName("play_time")
    public String play_time;

    @SerializedName("upload_time")
    public String upload_time;

    @SerializedName("main_teacher")
    public String main_teacher;

    @SerializedName("teacher_intro")
    public String teacher_intro;

    /**
     * grade, course and level are Strings here, while MXZQVideoModel types grade and course as
     * longs. Gson accepts a JSON number into a String field, so both forms parse.
     */
    @SerializedName("grade")
    public String grade;

    @SerializedName("grade_name")
    public String grade_name;

    @SerializedName("course")
    public String course;

    @SerializedName("course_name")
    public String course_name;

    @SerializedName("rn")
    public String rn;

    @SerializedName("play_count")
    public long play_count;

    /**
     * is_collection and is_good are ints, so a JSON boolean in either one makes the parse fail and
     * return null.
     */
    @SerializedName("is_collection")
    public int is_collection;

    @SerializedName("is_good")
    public int is_good;

    @SerializedName("good_count")
    public long good_count;

    @SerializedName("level")
    public String level;

    @SerializedName("level_name")
    public String level_name;

    @SerializedName("school_name")
    public String school_name;

    @SerializedName("play_url")
    public String play_url;

    @SerializedName("version_name")
    public String version_name;

    @SerializedName("volume_name")
    public String volume_name;

    //分享链接
    @SerializedName("share_h5_url")
    public String share_h5_url;

    public static List<VideoModel> getListSelf(String json) {
        List<VideoModel> model = null;
        try {
            Type listType = new TypeToken<List<VideoModel>>() {
            }.getType();
            model = Api.gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static VideoModel create(String json) {
        VideoModel model = null;
        try {
            Type type = new TypeToken<VideoModel>() {
            }.getType();
            model = Api.gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}

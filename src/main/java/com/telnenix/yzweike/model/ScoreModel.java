/*
 * Builds a score result from a JSON object that holds an info object and a score array. org.json
 * splits the two parts, and Gson maps each part to its type.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ScoreModel extends BaseModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("info")
	public Info info;
	
	@SerializedName("score")
	public List<Score> score;

	public static ScoreModel create(String json) {
		ScoreModel sm = new ScoreModel();
		try {
			JSONObject jsjsonObject = new JSONObject(json);
			// get throws when a key is missing, so both info and score must be present; toString
			// turns each part back into JSON text that Gson can read.
			String infoString = jsjsonObject.get("info").toString();
			String scoreString = jsjsonObject.get("score").toString();
			
            Type type = new TypeToken<Info>() {
            }.getType();
			Info info = Api.gson.fromJson(infoString, type);
			
			Type listType = new TypeToken<List<Score>>() {
			}.getType();
			List<Score> scorelist = Api.gson.fromJson(scoreString, listType);
			
			//给对象
			sm.info = info;
			sm.score = scorelist;
			//给对象结束

		} catch (Exception e) {
			e.printStackTrace();
			// sm starts out non-null, so it is reset here to make any failure return null rather
			// than an empty ScoreModel.
			sm = null;
		}
		return sm;
	}

}

/*
 * Turns a JSON array of ad entries into AdvModel objects with the shared Api.gson. Each
 * @SerializedName ties a field to its JSON key, and a key absent from the input leaves its field
 * at zero or null.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class AdvModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("pic_url")
    public String pic_url;

    @SerializedName("type")
    public String type;

    @SerializedName("describe")
    public String describe;

    @SerializedName("visit_url")
    public String visit_url;

    public static List<AdvModel> getListSelf(String json) {
        List<AdvModel> model = null;
        try {
            // The anonymous TypeToken subclass keeps the List<AdvModel> element type past erasure,
            // so Gson builds AdvModel items rather than maps.
            Type listType = new TypeToken<List<AdvModel>>() {
            }.getType();
            model = Api.gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when parsing throws, so callers have to check the result for null.
        return model;
    }
}

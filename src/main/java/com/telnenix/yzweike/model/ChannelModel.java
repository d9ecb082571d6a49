/*
 * Parses channel entries from JSON through the shared Api.gson, either a whole array with
 * getListSelf or one object with create. Both return null instead of throwing when the text cannot
 * be parsed or a value does not fit its field.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ChannelModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("channel_name")
    public String channel_name;

    @SerializedName("channel_pic")
    public String channel_pic;

    /**
     * resId is read from the JSON key resId like any other field, so a non-numeric value there
     * makes the whole parse fail.
     */
    @SerializedName("resId")
    public int resId;

    public static List<ChannelModel> getListSelf(String json) {
        List<ChannelModel> model = null;
        try {
            Type listType = new TypeToken<List<ChannelModel>>() {
            }.getType();
            model = Api.gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static ChannelModel create(String json) {
        ChannelModel model = null;
        try {
            Type type = new TypeToken<ChannelModel>() {
            }.getType();
            model = Api.gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}

/*
 * Parses one app-version record from JSON through the shared Api.gson; create returns null when
 * parsing throws.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;

public class VersionInfoModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id is the server's value and is kept apart from the _id inherited from BaseModel.
     */
    @SerializedName("id")
    public long id;

    /**
     * versioncode and force are strings, so callers have to parse them before comparing them as
     * numbers or testing them.
     */
    @SerializedName("versioncode")
    public String versioncode;

    @SerializedName("version")
    public String version;

    @SerializedName("force")
    public String force;

    @SerializedName("downloadurl")
    public String downloadurl;

    public static VersionInfoModel create(String json) {
        VersionInfoModel model = null;
        try {
            Type type = new TypeToken<VersionInfoModel>() {
            }.getType();
            model = Api.gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}

/*
 * A system setting sent by the server and also stored in the LiteOrm table sysinfo. create parses
 * a single object and getListSelf parses an array, both through the shared Api.gson, and both
 * return null when parsing throws.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;
import com.telnenix.yzweike.api.Api;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

@Table("sysinfo")
public class SysInfoModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id holds the server's value in its own column, while the row key is the inherited
     * auto-increment _id, so the server id is not what identifies a stored row.
     */
    @SerializedName("id")
    @Column("id")
    public long id;

    @SerializedName("boss_id")
    @Column("boss_id")
    public long boss_id;

    @SerializedName("value")
    @Column("value")
    public String value;

    /**
     * type is an int, so a non-numeric JSON value here fails the parse and the method returns
     * null.
     */
    @SerializedName("type")
    @Column("type")
    public int type;

    @SerializedName("prop")
    @Column("prop")
    public String prop;

    public static List<SysInfoModel> getListSelf(String json) {
        List<SysInfoModel> model = null;
        try {
            Type listType = new TypeToken<List<SysInfoModel>>() {
            }.getType();
            model = Api.gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static SysInfoModel create(String json) {
        SysInfoModel model = null;
        try {
            Type type = new TypeToken<SysInfoModel>() {
            }.getType();
            model = Api.gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}

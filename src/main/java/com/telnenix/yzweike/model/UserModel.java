/*
 * Holds a user's account data, read from JSON by the shared Api.gson and stored in the LiteOrm
 * table user. getListSelf parses an array and create parses a single object; both return null when
 * parsing throws.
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

@Table("user")
public class UserModel extends BaseModel implements Serializable {

	/**
	 * ISLOGIN holds the same text as the islogin column name and JSON key.
	 */
	public static final String ISLOGIN = "islogin"; //是否登陆

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	public long id;

	@SerializedName("user_name")
	@Column("user_name")
	public String user_name;

	@SerializedName("dn")
	@Column("dn")
	public String dn;//获取某些用户的id值

	@SerializedName("mail")
	@Column("mail")
	public String mail;//邮箱

	@SerializedName("access_token")
	@Column("access_token")
	public String access_token;

	/**
	 * A missing islogin key leaves the value at 0, the logged-out value.
	 */
	@SerializedName("islogin")
	@Column("islogin")
	public long islogin; //登陆（1），未登录（0）

	@SerializedName("head_url")
	@Column("head_url")
	public String head_url; //头像

	public static List<UserModel> getListSelf(String json) {
		List<UserModel> model = null;
		try {
			Type listType = new TypeToken<List<UserModel>>() {
			}.getType();
			model = Api.gson.fromJson(json, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public static UserModel create(String json) {
		UserModel model = null;
		try {
			Type type = new TypeToken<UserModel>() {
			}.getType();
			model = Api.gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}

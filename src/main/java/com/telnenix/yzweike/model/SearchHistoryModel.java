/*
 * One saved search term in the LiteOrm table search_history, keyed by the inherited _id and tied
 * to a user through the user_id column.
 */
package com.telnenix.yzweike.model;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

@Table("search_history")
public class SearchHistoryModel extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("title")
	@Column("title")
	public String title;

	@SerializedName("user_id")
	@Column("user_id")
	public long userId;
}

/*
 * Common base for the LiteOrm-stored models, giving each row an auto-increment primary key in
 * column _id.
 */
package com.telnenix.yzweike.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;

import java.io.Serializable;

public class BaseModel implements Serializable {
    @PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
    @Column("_id")
    public long _id;

    @Override
    public String toString() {
        return "BaseModel{" +
                "id='" + _id + '\'' +
                '}';
    }
}

package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A product the member has favoured, kept in the local database.
 */
@DatabaseTable(tableName = "favorites")
public class FavoritesVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Long id;

    /** id of the favoured object (the product id) */
    @DatabaseField
    private Long object_id;

    /** type of the favoured object, 1 for a product */
    @DatabaseField
    private int type_id;

    /** description sent with the favourite */
    @DatabaseField
    private String description;

    /** the favoured product; not stored, nothing reads it back from the database */
    private ProductsResult object;

    public Long getObject_id() {
        return object_id;
    }

    public void setObject_id(Long object_id) {
        this.object_id = object_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setObject(ProductsResult object) {
        this.object = object;
    }
}

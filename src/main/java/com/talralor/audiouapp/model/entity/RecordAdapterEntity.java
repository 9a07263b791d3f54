/*
 * A row in a grouped record list: either a title row holding the group text or a row holding a
 * RecordEntity. The adapter uses getItemType to choose the layout.
 */
package com.talralor.audiouapp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talralor.audiouapp.model.db.RecordEntity;

public class RecordAdapterEntity implements MultiItemEntity {
    public static final int TITLE = 1;
    public static final int RECORD = 2;
    /**
     * Stays TITLE after the String constructor and becomes RECORD after the RecordEntity one.
     */
    public int itemType = TITLE;
    private String timeTitle; //年月分组
    private RecordEntity recordEntity; //record 数据

    public RecordAdapterEntity(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public RecordAdapterEntity(RecordEntity recordEntity) {
        itemType = RECORD;
        this.recordEntity = recordEntity;
    }

    /**
     * Changes only the type, not which field is filled, so a title row set to RECORD would have a
     * null recordEntity.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public RecordEntity getRecordEntity() {
        return recordEntity;
    }

    public void setRecordEntity(RecordEntity recordEntity) {
        this.recordEntity = recordEntity;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}

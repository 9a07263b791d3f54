/*
 * A row in a grouped file list: either a title row holding the group text or a file row holding a
 * FileEntity. The adapter uses getItemType to choose the layout.
 */
package com.talralor.audiouapp.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FileAdapterEntity implements MultiItemEntity {
    public static final int TITLE = 1;
    public static final int FILE = 2;
    /**
     * Stays TITLE after the String constructor. setItemType changes only this value, not which
     * field is filled, so a row and its type can disagree.
     */
    public int itemType = TITLE;
    private String timeTitle; //年月分组
    private FileEntity fileEntity; //文件数据

    public FileAdapterEntity(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public FileAdapterEntity(FileEntity fileEntity) {
        itemType = FILE;
        this.fileEntity = fileEntity;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public FileEntity getFileEntity() {
        return fileEntity;
    }

    public void setFileEntity(FileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}

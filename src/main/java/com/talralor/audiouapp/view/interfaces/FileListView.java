/*
 * Declares the callback that delivers a page of audio file entries, with its type, total count and
 * head flag, to the list screen.
 */
package com.talralor.audiouapp.view.interfaces;

import com.talralor.audiouapp.model.entity.FileAdapterEntity;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.BaseListView;

/**
 * @ClassName: FileListView
 * @Description: 音频文件列表View
 */

public interface FileListView extends BaseListView {

    void audioFileList(int type, ListResult<FileAdapterEntity> result, int total, boolean isHead);
}

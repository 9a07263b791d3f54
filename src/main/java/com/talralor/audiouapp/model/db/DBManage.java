package com.talralor.audiouapp.model.db;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.utils.MediaUtil;
import com.talralor.library.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.litepal.LitePal;

/**
 * Stores RecordEntity rows and keeps the backup file (one RecordEntity JSON per line, see
 * FileUtils.getDbFilePath) in step with the table.
 */
public class DBManage {

    private static final String TAG = "DBManage";

    /**
     * Fills in name, duration, size and type from the file, then saves (insert the first time,
     * update afterwards). flag true marks the entry as complete, and the backup file is rewritten.
     */
    public static boolean addRecord(RecordEntity entity, boolean flag) {
        fillFileInfo(entity);
        boolean saved = entity.save();
        if (flag) {
            writeBackup();
        }
        return saved;
    }

    /**
     * Adds an imported file that is already WAV, so it is also its own denoising source.
     */
    public static boolean addRecord(String path, String name) {
        RecordEntity entity = new RecordEntity();
        entity.setPath(path);
        entity.setOriginPath(path);
        entity.setName(name);
        entity.setDenoise(0);
        return addRecord(entity, true);
    }

    /**
     * Removes the row and its files. A file that another row still uses is kept.
     */
    public static void delete(RecordEntity entity) {
        entity.delete();
        List<RecordEntity> others = LitePal.findAll(RecordEntity.class);
        deleteUnusedFile(entity.getPath(), others);
        deleteUnusedFile(entity.getOriginPath(), others);
        writeBackup();
    }

    /**
     * Renames the given object in place, so a list showing it needs no reload.
     */
    public static void update(RecordEntity entity, String newName) {
        entity.setName(newName);
        entity.save();
        writeBackup();
    }

    private static void fillFileInfo(RecordEntity entity) {
        String path = entity.getPath();
        if (entity.getName() == null) {
            String source = path != null ? path : entity.getOriginPath();
            if (source != null) {
                entity.setName(FileUtils.getFileName(source));
            } else {
                entity.setName(FileUtils.getTimeFileName(entity.getCreateTime()));
            }
        }
        if (path != null && new File(path).exists()) {
            entity.setDuration(MediaUtil.getAudioTime(path));
            entity.setSize(FileUtils.getFileSize(path));
            entity.setType(FileUtils.getFileType(path));
        }
    }

    private static void deleteUnusedFile(String path, List<RecordEntity> others) {
        if (path == null) {
            return;
        }
        if (others != null) {
            for (RecordEntity other : others) {
                if (path.equals(other.getPath()) || path.equals(other.getOriginPath())) {
                    return;
                }
            }
        }
        FileUtils.deleteFile(path);
    }

    /**
     * Rewrites the backup file from the whole table. The row id and the player state are left
     * out, so a restore inserts fresh rows.
     */
    private static void writeBackup() {
        Writer writer = null;
        try {
            List<RecordEntity> all = LitePal.findAll(RecordEntity.class);
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    if (f.getDeclaringClass() != RecordEntity.class) {
                        return true;
                    }
                    String name = f.getName();
                    return "id".equals(name) || "playStatus".equals(name)
                            || "current".equals(name) || "total".equals(name);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
            StringBuilder sb = new StringBuilder();
            if (all != null) {
                for (RecordEntity entity : all) {
                    sb.append(gson.toJson(entity)).append('\n');
                }
            }
            File file = new File(FileUtils.getDbFilePath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
            writer.write(sb.toString());
            writer.flush();
        } catch (Exception e) {
            L.e(TAG, "backup failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }
}

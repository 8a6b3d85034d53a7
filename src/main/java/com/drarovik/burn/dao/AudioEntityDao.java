/*
 * Maps AudioEntity objects to rows of the AUDIO_ENTITY table for greenDAO. The static helpers
 * create and drop the table, bindValues writes an entity into a prepared insert or update
 * statement, and readKey and the readEntity methods turn cursor columns back into objects, all
 * relying on one column order: id, url, path, status, topicId. After an insert,
 * updateKeyAfterInsert stores the generated row id in the entity so later updates can find the
 * row.
 */
package com.drarovik.burn.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUDIO_ENTITY".
 */
public class AudioEntityDao extends AbstractDao<AudioEntity, Long> {

    public static final String TABLENAME = "AUDIO_ENTITY";

    /**
     * Properties of entity AudioEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in that order: cursor reads use offset plus
         * ordinal and statement binds use ordinal plus one, so reordering here means reordering
         * the table SQL and both read and bind methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property TopicId = new Property(4, String.class, "topicId", false, "TOPIC_ID");
    }

    public AudioEntityDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false an existing table makes execSQL fail; DevOpenHelper passes false
        // only after dropping.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"PATH\" TEXT," + // 2: path
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"TOPIC_ID\" TEXT);"); // 4: topicId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioEntity entity) {
        // Statements are reused between entities, so old bindings are cleared first; a null field
        // then leaves its slot unbound, stored as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound so the AUTOINCREMENT key is generated on insert.
        if (id != null) stmt.bindLong(1, id);
        String url = entity.getUrl();
        if (url != null) stmt.bindString(2, url);
        String path = entity.getPath();
        if (path != null) stmt.bindString(3, path);
        // No null check here because the field is a primitive int.
        stmt.bindLong(4, entity.getStatus());
        String topicId = entity.getTopicId();
        if (topicId != null) stmt.bindString(5, topicId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioEntity entity) {
        // Wraps the raw Android statement and reuses the single binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row, 0 for a plain select; the
        // first column of that range is the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AudioEntity readEntity(Cursor cursor, int offset) {
        // Status is read without a null check because STATUS is NOT NULL; the other columns map
        // SQL NULL to a Java null.
        return new AudioEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
                cursor.getInt(offset + 3), // status
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // topicId
        );
    }

    @Override
    public void readEntity(Cursor cursor, AudioEntity entity, int offset) {
        // Refills an existing object in place with the same column mapping as the
        // constructor-based read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setTopicId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(AudioEntity entity, long rowId) {
        // rowId equals _id because an INTEGER PRIMARY KEY is SQLite's row id; for example the
        // third insert into a new table gives the entity id 3.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AudioEntity entity) {
        // getKey tolerates a null entity and returns null, while hasKey dereferences its argument
        // and needs a non-null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AudioEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

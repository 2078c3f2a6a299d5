/*
 * Maps UserInfo objects to rows of the USER_INFO SQLite table for greenDAO's AbstractDao. The
 * Properties ordinals give each field's cursor column. bindValues writes at ordinal plus one
 * because SQLite statement indexes start at 1. createTable and dropTable manage the schema,
 * readEntity rebuilds an object column by column, and updateKeyAfterInsert copies the new row id
 * back into the object. Null fields are left unbound on write and come back as null on read.
 */
package com.weltarix.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Ordinals follow the order of UserInfo's eleven-argument constructor.
    */
    public static class Properties {
        /**
         * Only Id is marked as the primary key, and its column is named _id. Every other column
         * name is the field name upper-cased with underscores, e.g. userName becomes USER_NAME.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Base_url = new Property(1, String.class, "base_url", false, "BASE_URL");
        public final static Property Publish_base_url = new Property(2, String.class, "publish_base_url", false, "PUBLISH_BASE_URL");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property Encryption_key = new Property(5, String.class, "encryption_key", false, "ENCRYPTION_KEY");
        public final static Property Last_login_attempt = new Property(6, Date.class, "last_login_attempt", false, "LAST_LOGIN_ATTEMPT");
        public final static Property Login_attempts = new Property(7, Integer.class, "login_attempts", false, "LOGIN_ATTEMPTS");
        public final static Property Uni_id = new Property(8, String.class, "uni_id", false, "UNI_ID");
        public final static Property Uni_name = new Property(9, String.class, "uni_name", false, "UNI_NAME");
        public final static Property Access_token = new Property(10, String.class, "access_token", false, "ACCESS_TOKEN");
    };

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The Date is stored as INTEGER milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BASE_URL\" TEXT," + // 1: base_url
                "\"PUBLISH_BASE_URL\" TEXT," + // 2: publish_base_url
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"PASSWORD\" TEXT," + // 4: password
                "\"ENCRYPTION_KEY\" TEXT," + // 5: encryption_key
                "\"LAST_LOGIN_ATTEMPT\" INTEGER," + // 6: last_login_attempt
                "\"LOGIN_ATTEMPTS\" INTEGER," + // 7: login_attempts
                "\"UNI_ID\" TEXT," + // 8: uni_id
                "\"UNI_NAME\" TEXT," + // 9: uni_name
                "\"ACCESS_TOKEN\" TEXT);"); // 10: access_token
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // If the same statement is bound again, any index skipped below would otherwise keep the
        // earlier value. After clearing, every skipped index inserts NULL.
        stmt.clearBindings();
        // String columns go through bindString, which skips nulls. Each index is the ordinal plus
        // one, so BASE_URL (ordinal 1) binds at 2 and ACCESS_TOKEN (ordinal 10) binds at 11.
        bindString(stmt, 2, entity.getBase_url());
        bindString(stmt, 3, entity.getPublish_base_url());
        bindString(stmt, 4, entity.getUserName());
        bindString(stmt, 5, entity.getPassword());
        bindString(stmt, 6, entity.getEncryption_key());
        bindString(stmt, 9, entity.getUni_id());
        bindString(stmt, 10, entity.getUni_name());
        bindString(stmt, 11, entity.getAccess_token());

        // A null id leaves index 1 unbound, so _id is NULL on insert and SQLite picks the row id
        // itself for an INTEGER PRIMARY KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Dates are stored as epoch milliseconds from getTime; readEntity turns them back with new
        // Date(long).
        Date last_login_attempt = entity.getLast_login_attempt();
        if (last_login_attempt != null) {
            stmt.bindLong(7, last_login_attempt.getTime());
        }

        // The Integer is unboxed to a long for binding, at ordinal 7, index 8.
        Integer login_attempts = entity.getLogin_attempts();
        if (login_attempts != null) {
            stmt.bindLong(8, login_attempts);
        }
    }

    /**
     * A null string is left unbound rather than bound, which stores NULL once the bindings have
     * been cleared.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Builds an empty UserInfo and fills it through the three-argument readEntity, so both
        // read paths share one column mapping.
        UserInfo entity = new UserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Each column is read at offset plus its Properties ordinal; with offset 0, for example,
        // LOGIN_ATTEMPTS is column 7. NULL columns become null, not 0 or an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBase_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPublish_base_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEncryption_key(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // LAST_LOGIN_ATTEMPT holds milliseconds, so a stored 0 reads back as the epoch start while
        // NULL stays null.
        entity.setLast_login_attempt(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setLogin_attempts(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUni_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUni_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAccess_token(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // After an insert, the row id SQLite returns becomes the entity's id, so later updates or
        // deletes of the same object address its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * LetterPrefDao maps LetterPref to the letter_pref table. Properties gives each field an index, a
 * type, a primary-key flag and a column name. createTable and dropTable issue the DDL statements.
 * bindValues writes an entity into statement parameters 1–9, and the read methods rebuild an
 * entity from cursor columns starting at an offset. A field's Properties index, its position in
 * CREATE TABLE, its bind position minus one and its cursor offset must all agree.
 */
package com.weltarix.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class LetterPrefDao extends AbstractDao<LetterPref, Long> {

    /**
     * This name must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "letter_pref";

    /**
     * Properties of entity LetterPref.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property with the primary-key flag set, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Has_alarm = new Property(1, Boolean.class, "has_alarm", false, "HAS_ALARM");
        /**
         * The column name has a double underscore. Queries must use SECRET_CLASS__ID exactly as
         * createTable declares it.
         */
        public final static Property Secret_class_Id = new Property(2, Integer.class, "secret_class_Id", false, "SECRET_CLASS__ID");
        public final static Property Secret_class_name = new Property(3, String.class, "secret_class_name", false, "SECRET_CLASS_NAME");
        public final static Property Priority_id = new Property(4, Integer.class, "priority_id", false, "PRIORITY_ID");
        public final static Property Priority_name = new Property(5, String.class, "priority_name", false, "PRIORITY_NAME");
        public final static Property Position_id = new Property(6, Integer.class, "position_id", false, "POSITION_ID");
        public final static Property Position_name = new Property(7, String.class, "position_name", false, "POSITION_NAME");
        public final static Property End_note = new Property(8, String.class, "end_note", false, "END_NOTE");
    };


    /**
     * This form has no session attached.
     */
    public LetterPrefDao(DaoConfig config) {
        super(config);
    }
    
    public LetterPrefDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing if the table already exists. With
        // false, execSQL throws an SQLException when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, an "INTEGER PRIMARY KEY" column is an alias for the rowid. Inserting with _id
        // unbound therefore assigns a fresh rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"letter_pref\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HAS_ALARM\" INTEGER," + // 1: has_alarm
                "\"SECRET_CLASS__ID\" INTEGER," + // 2: secret_class_Id
                "\"SECRET_CLASS_NAME\" TEXT," + // 3: secret_class_name
                "\"PRIORITY_ID\" INTEGER," + // 4: priority_id
                "\"PRIORITY_NAME\" TEXT," + // 5: priority_name
                "\"POSITION_ID\" INTEGER," + // 6: position_id
                "\"POSITION_NAME\" TEXT," + // 7: position_name
                "\"END_NOTE\" TEXT);"); // 8: end_note
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"letter_pref\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LetterPref entity) {
        // Clearing the bindings first matters because the statement is reused across entities. A
        // null field then leaves its parameter unbound, which means NULL, instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the property index, so id is bound at 1 and
            // end_note at 9.
            stmt.bindLong(1, id);
        }
 
        Boolean has_alarm = entity.getHas_alarm();
        if (has_alarm != null) {
            // true is bound as 1 and false as 0.
            stmt.bindLong(2, has_alarm ? 1L: 0L);
        }
 
        Integer secret_class_Id = entity.getSecret_class_Id();
        if (secret_class_Id != null) {
            stmt.bindLong(3, secret_class_Id);
        }
 
        String secret_class_name = entity.getSecret_class_name();
        if (secret_class_name != null) {
            stmt.bindString(4, secret_class_name);
        }
 
        Integer priority_id = entity.getPriority_id();
        if (priority_id != null) {
            stmt.bindLong(5, priority_id);
        }
 
        String priority_name = entity.getPriority_name();
        if (priority_name != null) {
            stmt.bindString(6, priority_name);
        }
 
        Integer position_id = entity.getPosition_id();
        if (position_id != null) {
            stmt.bindLong(7, position_id);
        }
 
        String position_name = entity.getPosition_name();
        if (position_name != null) {
            stmt.bindString(8, position_name);
        }
 
        String end_note = entity.getEnd_note();
        if (end_note != null) {
            stmt.bindString(9, end_note);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset+0, and a NULL column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LetterPref readEntity(Cursor cursor, int offset) {
        // The offset lets this row's columns start after other columns. With offset 3, id is read
        // from column 3 and end_note from column 11.
        LetterPref entity = new LetterPref( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // has_alarm
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // secret_class_Id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // secret_class_name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // priority_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // priority_name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // position_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // position_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // end_note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LetterPref entity, int offset) {
        // This overload refreshes an existing entity in place using the same column mapping as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHas_alarm(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setSecret_class_Id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSecret_class_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPriority_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPriority_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPosition_id(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPosition_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnd_note(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LetterPref entity, long rowId) {
        // Because _id aliases the rowid, the rowid SQLite returns is the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LetterPref entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated through this DAO.
        return true;
    }
   
}

/*
 * Maps LogLocal entities to the LOG_LOCAL SQLite table for greenDAO. Writes go through the
 * bindValues overloads, which copy entity fields into a statement by column position, and reads
 * rebuild or refill entities from a cursor row by the same positions. createTable and dropTable
 * issue the DDL. The key is the entity's own string id, so greenDAO never generates one.
 * Properties, the DDL, the binds and the reads all share one column order and must change
 * together.
 */
package com.belbeto.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbeto.orm.entity.LogLocal;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by String id; because ID is NOT NULL and not generated, an entity needs a non-null id
 * before insert.
 */
public class LogLocalDao  extends AbstractDao<LogLocal, String> {

    /**
     * Must match the table name written into the DDL strings below.
     */
    public static final String TABLENAME = "LOG_LOCAL";

    /**
     * Properties of entity LogLocal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column offset that readEntity reads, and the fourth marks Id
         * as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Vin = new Property(1, String.class, "vin", false, "VIN");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        /**
         * Held as a nullable Long in an INTEGER column, while LogRemote keeps the same field as a
         * Date.
         */
        public final static Property RecordDateTime = new Property(3, Long.class, "recordDateTime", false, "RECORD_DATE_TIME");
        public final static Property LogContent = new Property(4, String.class, "logContent", false, "LOG_CONTENT");
        public final static Property License = new Property(5, String.class, "license", false, "LICENSE");
        public final static Property DeviceMode = new Property(6, String.class, "deviceMode", false, "DEVICE_MODE");
        /**
         * apiLevel and netConnect are primitives, so their columns are NOT NULL and always bound;
         * netConnect is stored as 0 or 1.
         */
        public final static Property ApiLevel = new Property(7, int.class, "apiLevel", false, "API_LEVEL");
        public final static Property NetConnect = new Property(8, boolean.class, "netConnect", false, "NET_CONNECT");
    }


    public LogLocalDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor DaoSession uses, passing its cloned config.
     */
    public LogLocalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_LOCAL\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"VIN\" TEXT," + // 1: vin
                "\"PHONE\" TEXT," + // 2: phone
                "\"RECORD_DATE_TIME\" INTEGER," + // 3: recordDateTime
                "\"LOG_CONTENT\" TEXT," + // 4: logContent
                "\"LICENSE\" TEXT," + // 5: license
                "\"DEVICE_MODE\" TEXT," + // 6: deviceMode
                "\"API_LEVEL\" INTEGER NOT NULL ," + // 7: apiLevel
                "\"NET_CONNECT\" INTEGER NOT NULL );"); // 8: netConnect
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op; with false SQLite raises an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOG_LOCAL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LogLocal entity) {
        // The statement is reused, and a null field skips its bind, so without clearing it would
        // keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: the column at offset n binds at n+1, so id (0) goes to 1
            // and netConnect (8) to 9.
            stmt.bindString(1, id);
        }
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(2, vin);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        Long recordDateTime = entity.getRecordDateTime();
        if (recordDateTime != null) {
            stmt.bindLong(4, recordDateTime);
        }
 
        String logContent = entity.getLogContent();
        if (logContent != null) {
            stmt.bindString(5, logContent);
        }
 
        String license = entity.getLicense();
        if (license != null) {
            stmt.bindString(6, license);
        }
 
        String deviceMode = entity.getDeviceMode();
        if (deviceMode != null) {
            stmt.bindString(7, deviceMode);
        }
        // No null checks here: primitives are always bound, and a true netConnect is stored as
        // NET_CONNECT = 1.
        stmt.bindLong(8, entity.getApiLevel());
        stmt.bindLong(9, entity.getNetConnect() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LogLocal entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; keep
        // both identical.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(2, vin);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        Long recordDateTime = entity.getRecordDateTime();
        if (recordDateTime != null) {
            stmt.bindLong(4, recordDateTime);
        }
 
        String logContent = entity.getLogContent();
        if (logContent != null) {
            stmt.bindString(5, logContent);
        }
 
        String license = entity.getLicense();
        if (license != null) {
            stmt.bindString(6, license);
        }
 
        String deviceMode = entity.getDeviceMode();
        if (deviceMode != null) {
            stmt.bindString(7, deviceMode);
        }
        stmt.bindLong(8, entity.getApiLevel());
        stmt.bindLong(9, entity.getNetConnect() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key sits at offset + 0; a
        // NULL ID yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LogLocal readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 8; nullable columns turn SQL NULL into Java null, and
        // apiLevel and netConnect are read directly because their columns are NOT NULL.
        LogLocal entity = new LogLocal( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // recordDateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // license
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // deviceMode
            cursor.getInt(offset + 7), // apiLevel
            cursor.getShort(offset + 8) != 0 // netConnect
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LogLocal entity, int offset) {
        // Refills an existing entity in place from the same columns, in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecordDateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLogContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLicense(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceMode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setApiLevel(cursor.getInt(offset + 7));
        // Any nonzero stored value reads as true, so 1 gives true and 0 false.
        entity.setNetConnect(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LogLocal entity, long rowId) {
        // The SQLite rowid is ignored because the key is the entity's own string id.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LogLocal entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LogLocal entity) {
        // Unlike getKey, this dereferences entity directly, so it expects a non-null argument; an
        // entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update methods apply to LogLocal entities.
        return true;
    }
    
}

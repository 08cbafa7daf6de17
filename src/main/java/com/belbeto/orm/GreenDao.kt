/*
 * Wraps one shared greenDAO database session: init opens the database and builds the session and
 * two DAOs, which the other methods then use. init must run before getDaoSession or getDb, because
 * both force-unwrap fields that stay null until then; the remaining methods do nothing if called
 * early, since they use safe calls. It records user control logs and device logs, deletes a single
 * device log by id, and can empty a whole table.
 */
package com.belbeto.orm

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.belbeto.entity.LogRemote
import com.belbeto.orm.dao.DaoMaster
import com.belbeto.orm.dao.DaoSession
import com.belbeto.orm.dao.LogLocalDao
import com.belbeto.orm.dao.UserControlLogDao
import com.belbeto.orm.entity.LogLocal
import com.belbeto.orm.entity.UserControlLog
import com.belbeto.tools.Utils

class GreenDao private constructor() {
    private var mDb: SQLiteDatabase? = null
    private var mControlDao: UserControlLogDao? = null
    private var mLogDevLocalDao: LogLocalDao? = null

    /**
     * Holder object that is initialized on first access to instance, so one GreenDao is shared.
     */
    private object Single {
        val instance: GreenDao = GreenDao()
    }

    companion object {
        val instance: GreenDao
            get() = Single.instance
    }

    private var mHelper: DaoMaster.DevOpenHelper? = null

    private var mDaoMaster: DaoMaster? = null

    private var mDaoSession: DaoSession? = null

    fun init(context: Context) {
        // Opens or creates the database file with this name.
        mHelper = DaoMaster.DevOpenHelper(context, "belbeto.db", null)
        mDb = mHelper!!.writableDatabase
        mDaoMaster = DaoMaster(mDb)
        mDaoSession = mDaoMaster!!.newSession()
        mControlDao = mDaoSession?.userControlLogDao
        mLogDevLocalDao = mDaoSession?.logLocalDao
    }

    fun getDaoSession(): DaoSession {
        return mDaoSession!!
    }

    fun getDb(): SQLiteDatabase {
        return mDb!!
    }

    fun clearAllDb() {
        try {
            // Only the user control log table is emptied; device log rows are kept.
            mDaoSession?.deleteAll(UserControlLog::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearTable(entity: Class<out Any>) {
        mDaoSession?.deleteAll(entity)
    }

    fun recordLog(content : String , type : Int){

    val date = Utils.formatDateNotCh(System.currentTimeMillis())
        // The first argument is null, and the time is stored twice: as a formatted date and as raw
        // milliseconds, taken from two separate clock reads.
        val mUserLog =  UserControlLog(null , type , content ,date , System.currentTimeMillis())

        mControlDao?.insert(mUserLog)

    }

    /**
     * Stores a device log entry locally
     */
    fun recordDevLog(logRemote: LogRemote){
        // recordDateTime is stored as epoch milliseconds through its time property.
        val logDevLocal = LogLocal(logRemote.id , logRemote.vin , logRemote.phone ,logRemote.recordDateTime.time ,logRemote.logContent, logRemote.license , logRemote.deviceMode , logRemote.apiLevel , logRemote.isNetConnect)

        mLogDevLocalDao?.insert(logDevLocal)
    }

    fun deleteDevLogLine(id : String){
        // unique() yields null when no row matches; greenDAO throws if more than one row matches.
        val local = mLogDevLocalDao?.queryBuilder()?.where(LogLocalDao.Properties.Id.eq(id))?.build()?.unique()
        Log.d("log" ,"${local?.id}")
        if (local != null){
            mLogDevLocalDao?.delete(local)
        }
    }

}

/*
 * Uploads device logs kept in the local database to the cloud and deletes each local row once its
 * save succeeds. saveLocalLog loads every local row and hands each one to saveLog, which copies it
 * into a LogRemote and saves it in the background. The save callback then deletes the local row by
 * id. The DAO field is read from GreenDao when the single instance is first created, so
 * GreenDao.init must run before that.
 */
package com.belbeto.tools

import android.content.Context

import com.avos.avoscloud.AVException
import com.avos.avoscloud.SaveCallback
import com.belbeto.entity.LogRemote
import com.belbeto.orm.GreenDao
import com.belbeto.orm.dao.LogLocalDao
import com.belbeto.orm.entity.LogLocal

import java.util.Date

class LogRemoteUtil {

    private var mContext : Context? = null
    private var mLogLocalDao :LogLocalDao? = GreenDao.instance.getDaoSession().logLocalDao
    private var mSimpleIo  : QuickSimpleIO = QuickSimpleIO.getInstance()


    private object Single {
        internal val instance = LogRemoteUtil()
    }

    fun init(context: Context){
        this.mContext = context
    }

    companion object {
        val instance: LogRemoteUtil
            get() = Single.instance
    }

    fun recordLog(logContent : String){

    }

    /**
     * 保存本地日志到云端
     */
    fun saveLocalLog(){
        mLogLocalDao?.loadAll()?.forEach { saveLog(it) }
    }

    /**
     * 保存单条日志
     */
    fun saveLog(logLocal : LogLocal){
        val log = LogRemote()
        log.id = logLocal.id
        log.apiLevel = logLocal.apiLevel
        log.isNetConnect = logLocal.netConnect
        log.deviceMode = logLocal.deviceMode
        log.logContent = logLocal.logContent
        log.license = logLocal.license
        log.vin = logLocal.vin
        log.phone = logLocal.phone
        // Local time is stored as epoch milliseconds and turned back into a Date here.
        log.recordDateTime = Date(logLocal.recordDateTime)

        log.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                if (e != null){
                    // On failure the local row stays, so a later saveLocalLog uploads it again.
                    e.printStackTrace()
                }else{
                    GreenDao.instance.deleteDevLogLine(log.id)
                }
            }
        })

    }

}

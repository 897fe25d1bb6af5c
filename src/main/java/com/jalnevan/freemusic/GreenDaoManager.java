package com.jalnevan.freemusic;

import android.content.Context;

import com.ycxc.easymvpdemo.greendao.DaoMaster;
import com.ycxc.easymvpdemo.greendao.DaoSession;

/**
 * Holds the DaoMaster over the app's database. The application sets it up once at start with
 * {@link #init(Context)}.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "freemusic.db";
    private static GreenDaoManager mInstance;
    private final DaoMaster mDaoMaster;

    private GreenDaoManager(Context context) {
        mDaoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(context, DB_NAME).getWritableDatabase());
    }

    public static void init(Context context) {
        mInstance = new GreenDaoManager(context);
    }

    public static GreenDaoManager getInstance() {
        return mInstance;
    }

    public DaoSession getNewSession() {
        return mDaoMaster.newSession();
    }
}

/*
 * Sets up the app's singletons when the process starts, before any screen. DownloadDao must be
 * initialised before DownloadService first builds its instance.
 */
package com.lorrenia.mgps;

import android.app.Application;

import com.lorrenia.android.app.common.db.dao.DownloadDao;
import com.lorrenia.android.app.common.servcie.DownloadService;
import com.lorrenia.mgps.db.DbHelper;

/** Hands the application's context to the databases and the download service. */
public class MgpsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DbHelper.init(this);
        DownloadDao.init(this);
        DownloadService.init(this);
    }
}

/*
 * Sets up process-wide services at start: the image loader with default settings and the database,
 * which activities use through GreenDaoManager.getInstance().
 */
package com.jalnevan.freemusic;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FreeMusicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        GreenDaoManager.init(this);
    }
}

/*
 * Returns the Application object held by App's singleton, and getInstance is only an alias for
 * getApplication.
 */
package com.baidu.bdreader;

import android.app.Application;

import component.toolkit.utils.App;

public class BDReaderApplication extends Application {

    public static Application getApplication() {
        return App.getInstance().application;
    }

    public static Application getInstance() {
        return getApplication();
    }

}

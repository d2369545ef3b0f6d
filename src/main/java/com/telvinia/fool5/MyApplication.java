/*
 * The application class's startup only runs the framework's default onCreate.
 */
package com.telvinia.fool5;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

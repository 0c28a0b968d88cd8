/*
 * Keeps the running Application in a static field and, in onCreate, creates a main-looper Handler
 * before loading the native library, so other classes can reach both.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Application;
import android.os.Handler;

public class App extends Application
{

    private static App instance;
    public static volatile Handler handler = null;


    public static App getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        App.instance = this;

        handler = new Handler(App.getInstance().getMainLooper());

        NativeLoader.loadLibrary(getInstance());

    }

}

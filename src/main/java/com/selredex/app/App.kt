package com.selredex.app

import android.app.Application
import com.selredex.app.view.SP
import com.tencent.mmkv.MMKV

/** Sets up the stores that every screen reads before any activity starts. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        SP.init(this)
        MMKV.initialize(this)
    }

    companion object {
        lateinit var instance: App
            private set
    }
}

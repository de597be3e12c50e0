/*
 * Plays short click sounds through one shared SoundPool, gated by an "enabled" flag in its own
 * preferences.
 */
package com.selredex.app.view

import android.content.Context
import android.media.SoundPool
import com.selredex.app.App
import com.selredex.app.R

/** Short click sounds for taps, unless the user turned them off (SetVoiceActivity). */
object SoundEffectManager {
    private val prefs get() = App.instance.getSharedPreferences("sound_effect", Context.MODE_PRIVATE)
    /**
     * At most two sounds play at once.
     */
    private val soundPool by lazy { SoundPool.Builder().setMaxStreams(2).build() }
    /**
     * The sample is loaded on first use, and the returned id is kept.
     */
    private val click by lazy { soundPool.load(App.instance, R.raw.click, 1) }
    private val cancelClick by lazy { soundPool.load(App.instance, R.raw.click_cancel, 1) }

    var enabled: Boolean
        get() = prefs.getBoolean("enabled", true)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()

    fun playClick() = play(click)

    fun playDialogCancelClick() = play(cancelClick)

    private fun play(soundId: Int) {
        // Full volume on both sides, priority 1, no loop, normal rate. Nothing plays while enabled
        // is false; it defaults to true.
        if (enabled) soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
    }
}

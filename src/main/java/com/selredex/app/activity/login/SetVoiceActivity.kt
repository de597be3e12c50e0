/*
 * Mirrors SoundEffectManager.enabled on a switch and writes each change straight back.
 */
package com.selredex.app.activity.login

import android.os.Bundle
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.AccActivitySetVoiceBinding
import com.selredex.app.view.SoundEffectManager

/** Turns the click sounds on and off. */
class SetVoiceActivity : BaseActivity<AccActivitySetVoiceBinding>(AccActivitySetVoiceBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener { finish() }
        // Set before the listener is attached, so the initial state is not written back as a
        // change.
        binding.voice.isChecked = SoundEffectManager.enabled
        binding.voice.setOnCheckedChangeListener { _, checked -> SoundEffectManager.enabled = checked }
    }
}

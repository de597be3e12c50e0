package com.selredex.app.activity.ai

import android.os.Bundle
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.data.event.PptMsgEvent
import com.selredex.app.databinding.AisActivityEditBinding
import org.greenrobot.eventbus.EventBus

/** Edits an AI result ("infoContent"); save hands the text back, as a PptMsgEvent, to the result screen registered beneath it. */
class ElvoLiaEditActivity : BaseActivity<AisActivityEditBinding>(AisActivityEditBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.etContent.setText(intent.getStringExtra("infoContent"))
        binding.back.setOnClickListener { finish() }
        binding.tvSave.setOnClickListener {
            EventBus.getDefault().post(PptMsgEvent(binding.etContent.text.toString()))
            finish()
        }
    }
}

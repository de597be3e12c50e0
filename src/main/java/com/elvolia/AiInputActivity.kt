/*
 * Builds a form at runtime from the "labels" extra, one EditText per label, and wires the generate
 * button. A tap first passes the login and VIP check, then requires every field to be non-blank.
 * It then starts the activity whose class name is the "target" extra, putting each field's trimmed
 * text under the key at the same index in "keys".
 */
package com.elvolia

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selredex.app.R
import com.selredex.app.utils.VipManager
import com.selredex.app.view.extend.toast

/**
 * The input screen of the AI result screens that have no form: one field per extra ("keys", labelled by
 * "labels"), all required; starts the "target" screen with them.
 */
class AiInputActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_input)
        WindowUtils.setupWindow(window)
        // Both arrays are required here. keys[i] is later paired with fields[i], so "keys" must be
        // no longer than "labels".
        val keys = intent.getStringArrayExtra("keys")!!
        val labels = intent.getStringArrayExtra("labels")!!
        val container = findViewById<LinearLayout>(R.id.ll_fields)
        val fields = labels.map { label ->
            (layoutInflater.inflate(R.layout.item_ai_field, container, false) as EditText).also {
                it.hint = label
                container.addView(it)
            }
        }
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("name")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_generate).setOnClickListener {
            if (!VipManager.getInstance().checkLoginAndVipPermission(this)) return@setOnClickListener
            // indexOfFirst gives -1 when every field has text; otherwise the toast names the first
            // blank field's label.
            val empty = fields.indexOfFirst { it.text.isBlank() }
            if (empty >= 0) {
                toast("请输入" + labels[empty])
                return@setOnClickListener
            }
            // setClassName resolves "target" inside this app's package, and the extra must be
            // present.
            startActivity(Intent().setClassName(this, intent.getStringExtra("target")!!).apply {
                keys.forEachIndexed { i, key -> putExtra(key, fields[i].text.toString().trim()) }
            })
        }
    }
}

/*
 * Reads the asset file named by the "type" extra as one JSON object with a "title" and a "lessons"
 * array. Each lesson carries its own "title" and "video". The lesson titles fill a plain list, and
 * a tap opens PPTVideoActivity01 with that lesson's "video" value as its "id" extra.
 */
package com.selredex.app.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selredex.app.R
import org.json.JSONObject

/** Lists the lessons of the course file in assets named by the "type" extra. */
class PptVideoDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_activity_lessons)
        // The "type" extra is required, and the whole asset is read into memory before parsing.
        val course = JSONObject(assets.open(intent.getStringExtra("type")!!).bufferedReader().use { it.readText() })
        val lessons = course.getJSONArray("lessons")
        findViewById<TextView>(R.id.course_tv_title).text = course.getString("title")
        val list = findViewById<ListView>(R.id.course_lv_lessons)
        // The titles are built in array order, so a list position indexes straight back into
        // lessons in the click handler.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            List(lessons.length()) { lessons.getJSONObject(it).getString("title") })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, PPTVideoActivity01::class.java)
                .putExtra("id", lessons.getJSONObject(position).getString("video")))
        }
    }
}

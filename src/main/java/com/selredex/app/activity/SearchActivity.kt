/*
 * Reuses the template-list layout, swapping the title for a keyword field and search button. A
 * search trims the text, shows a toast when it is empty, and otherwise hands the keyword to
 * loadPptList, which fills the same screen's list. launch passes an optional keyword that onCreate
 * fills in and searches at once.
 */
package com.selredex.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.selredex.app.R
import com.selredex.app.activity.ppt.loadPptList
import com.selredex.app.view.extend.toast

/** Searches templates by keyword; opened with a keyword it searches at once. */
class SearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity_list)
        val keyword = findViewById<EditText>(R.id.home_keyword)
        val search = findViewById<View>(R.id.home_search)
        findViewById<View>(R.id.home_back).setOnClickListener { finish() }
        findViewById<View>(R.id.home_title).visibility = View.GONE
        keyword.visibility = View.VISIBLE
        search.visibility = View.VISIBLE
        search.setOnClickListener {
            val text = keyword.text.toString().trim()
            // Whitespace-only input counts as empty because the text is trimmed first.
            if (text.isEmpty()) toast(getString(R.string.home_keyword_empty))
            else loadPptList(this, mapOf("keyword" to text))
        }
        // A null keyword skips this block; a blank one fills the field but runs no search.
        intent.getStringExtra("keyword")?.let {
            keyword.setText(it)
            // performClick runs the same listener, so the automatic search gets the same trim and
            // empty check as a tap.
            if (it.isNotBlank()) search.performClick()
        }
    }

    companion object {
        fun launch(context: Context, keyword: String?) {
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra("keyword", keyword))
        }
    }
}

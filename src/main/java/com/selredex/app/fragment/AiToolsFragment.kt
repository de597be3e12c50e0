/*
 * Builds a vertical list of tool rows in code, with no layout file for the list itself. Each row
 * pairs a title with a prebuilt Intent. Four entries open their own activity directly. The other
 * four open AiInputActivity, which gets the title, the class name of the result screen to open
 * next, and parallel arrays of extra keys and labels. A tap plays a click sound, then starts the
 * row's stored Intent.
 */
package com.selredex.app.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elvolia.AIWorkReviewActivity
import com.elvolia.AiCareerPlanningActivity
import com.elvolia.AiEssayActivity
import com.elvolia.AiInputActivity
import com.elvolia.AiResumeFormActivity
import com.elvolia.AiSpeechResultActivity
import com.elvolia.AiTeachingDesignResultActivity
import com.elvolia.AiThesisDefenseResultActivity
import com.elvolia.ElvoLiaResultActivity
import com.selredex.app.R
import com.selredex.app.view.SoundEffectManager
import me.simple.ktx.dp

/** The AI writing tab: one row per tool; a tool with a form opens it, the others the shared input screen. */
class AiToolsFragment : Fragment() {
    /**
     * The view is rebuilt on each call, so the Intents are created anew each time the view is
     * created and reused for every click until then.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater's context serves both for the Intents and for the LinearLayout created
        // below.
        val c = inflater.context
        // fields: (extra key, label) for each extra the result screen reads
        fun input(title: String, screen: Class<*>, vararg fields: Pair<String, String>) = title to
            Intent(c, AiInputActivity::class.java).putExtra("name", title).putExtra("target", screen.name)
                .putExtra("keys", fields.map { it.first }.toTypedArray()).putExtra("labels", fields.map { it.second }.toTypedArray())
        // For input entries, keys and labels line up by index. For example, the speech entry sends
        // keys language, occasion, keywords with three labels in the same order, and target holds
        // the AiSpeechResultActivity class name.
        val tools = listOf(
            "AI作文" to Intent(c, AiEssayActivity::class.java),
            "AI职业规划" to Intent(c, AiCareerPlanningActivity::class.java),
            "AI工作总结" to Intent(c, AIWorkReviewActivity::class.java),
            "AI简历" to Intent(c, AiResumeFormActivity::class.java),
            input("AI PPT大纲", ElvoLiaResultActivity::class.java, "topic" to "主题", "desc" to "描述"),
            input("AI演讲稿", AiSpeechResultActivity::class.java, "language" to "语言", "occasion" to "场合", "keywords" to "关键词"),
            input("AI论文答辩", AiThesisDefenseResultActivity::class.java,
                "language" to "语言", "major" to "专业", "number" to "字数", "title" to "论文题目"),
            input("AI教案设计", AiTeachingDesignResultActivity::class.java,
                "educationStage" to "教育阶段", "subject" to "学科", "keywords" to "关键词"))
        // The container is a plain vertical LinearLayout, so rows appear in list order with no
        // recycling; all eight are inflated at once.
        return LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(8.dp, 8.dp, 8.dp, 8.dp)
            // Each row is inflated from item_mine with this container as parent, so it gets
            // LinearLayout params, but it is added through addView rather than by the inflater.
            tools.forEach { (title, intent) ->
                addView(inflater.inflate(R.layout.item_mine, this, false).apply {
                    // Every row shows the same ic_ai icon; only the title differs.
                    findViewById<ImageView>(R.id.tag_img).setImageResource(R.drawable.ic_ai)
                    findViewById<TextView>(R.id.title).text = title
                    setOnClickListener {
                        // The sound plays before the activity starts, so it fires even if
                        // startActivity fails.
                        SoundEffectManager.playClick()
                        startActivity(intent)
                    }
                })
            }
        }
    }
}

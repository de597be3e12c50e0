/*
 * Lists the files in DownloadCurrentActivity.dir sorted by name, in a RecyclerView built in code.
 * A tap opens that file through DownloadCurrentActivity.open.
 */
package com.selredex.app.activity.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selredex.app.adapter.TextListAdapter

/** Lists the files that DownloadCurrentActivity / DownloadWordActivity saved; a row opens its file. */
class DownloadLIstFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A one-time snapshot taken when the view is created; files saved later appear only after
        // the view is recreated.
        val files = DownloadCurrentActivity.dir(inflater.context).listFiles()!!.sortedBy { it.name }
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            // Names and files share one order, so the tapped position indexes files directly.
            adapter = TextListAdapter(files.map { it.name }) {
                DownloadCurrentActivity.open(context, files[it], false)
            }
        }
    }
}

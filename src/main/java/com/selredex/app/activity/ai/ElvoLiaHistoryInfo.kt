package com.selredex.app.activity.ai

/** One saved AI result: the time its stream closed and the copied text (stored as JSON by Gson). */
data class ElvoLiaHistoryInfo(val key_time: String?, val value_content: String)

package com.selredex.app.fragment.ppt.coureseware

/** Posted by BaseHomeFragment when a grade or subject is picked. */
data class KJEvent(val gradeType: Int, val subjectType: Int)

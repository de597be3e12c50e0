package com.selredex.app.activity.word

/** Excel templates: the Word list for the excel format. */
class ExclFragment : WordFragment() {
    override val dataFormat = "excel"
}

package com.selredex.app.data.event

/** The text edited in ElvoLiaEditActivity, handed back to the AI result screen. */
class PptMsgEvent(val content: String?)

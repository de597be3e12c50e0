package com.selredex.app.data

/** An EventBus message; [msg] is one of EventConstant's values. */
class MsgEvent(val msg: String)

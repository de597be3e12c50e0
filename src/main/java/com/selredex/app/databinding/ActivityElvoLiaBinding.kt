package com.selredex.app.databinding

/** The PPT outline screen shares the AI result layout, so its binding is that layout's binding. */
typealias ActivityElvoLiaBinding = ActivityElvoLiaResultBinding

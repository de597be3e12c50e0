package com.selredex.app.activity.home

/** One PPT type from the server's type list; isHeader marks a parent shown as a row title. */
data class CategoryItem(
    val typeId: Int,
    val parentId: Int,
    val typeSort: Int,
    val typeName: String,
    val isHeader: Boolean = false
)

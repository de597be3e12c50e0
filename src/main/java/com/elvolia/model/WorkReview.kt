/*
 * Mutable holder of a review's id, title, content and creation time.
 */
package com.elvolia.model

class WorkReview {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var createTime: String? = null
}

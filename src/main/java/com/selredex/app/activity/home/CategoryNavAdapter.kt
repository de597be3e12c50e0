package com.selredex.app.activity.home

/** Named by HomeFragmentV2's unused navAdapter field; nothing creates one. */
class CategoryNavAdapter

/*
 * Shows a search entry and a four-column grid of categories that the view model loads. On view
 * creation, the search bar opens SearchActivity, and the list request is started and observed.
 * Each emitted list becomes one flat list: a header row per root category with its children after
 * it, then the last seven entries are rotated to the front. Header rows span the full row and
 * ignore clicks. Any other tapped item opens ListPptActivity with its typeId as a string.
 */
package com.selredex.app.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.tools.build.jetifier.core.utils.Log
import com.selredex.app.activity.SearchActivity
import com.selredex.app.activity.base.BaseFragment
import com.selredex.app.activity.ppt.ListPptActivity
import com.selredex.app.databinding.HomeFragmentV2Binding
import com.selredex.app.view.SoundEffectManager
import com.selredex.config.net.PPTViewModel

class HomeFragmentV2 :
    BaseFragment<HomeFragmentV2Binding>(HomeFragmentV2Binding::inflate) {
    private fun loadCategoryData(json: String) {

    }

    private var rootView: View? = null

    companion object {
        fun newInstance(): HomeFragmentV2 {
            return HomeFragmentV2()
        }

        const val ROOT_PARENT_ID = 1
        const val SPAN_COUNT = 4
    }



    private val viewModel = PPTViewModel()
    private lateinit var categoryAdapter: CategoryAdapter

    // 使用LinkedHashMap以保持顺序
    private val titlePositionMap: MutableMap<String, Int> = LinkedHashMap()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView(){
        binding.llSousuo.setOnClickListener {
            var intent = Intent(
                activity,
                SearchActivity::class.java
            )
            startActivity(intent)
        }
        setupRecyclerView()
    }

    private var mRecyclerView06: RecyclerView? = null

    private var navAdapter: CategoryNavAdapter? = null
    // 初始化RecyclerView
    private fun setupRecyclerView() {
        viewModel.getTypeListV2(requireActivity())
        // The observer is bound to viewLifecycleOwner, so it stops receiving values after
        // onDestroyView; a null emission throws at the !! below.
        viewModel.mPptTypeInfoV2.observe(viewLifecycleOwner) { list ->
            Log.e("loadCategoryData", list.toString())
            processCategoryData(list!!)

        }


        // 初始化Adapter
        categoryAdapter = CategoryAdapter().apply { }

        // 设置RecyclerView
        binding.rvCategories.apply {
            layoutManager = GridLayoutManager(context, SPAN_COUNT).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // A header takes all SPAN_COUNT (4) columns, so children sit four to a row
                    // beneath their title.
                    override fun getSpanSize(position: Int): Int {
                        // 标题占满一行
                        return if (categoryAdapter.getItemAt(position).isHeader) SPAN_COUNT else 1
                    }
                }

            }
            adapter = categoryAdapter
        }

        categoryAdapter.setOnItemClickListener { category ->
            if (!category.isHeader) {
                SoundEffectManager.playClick()
                // Concatenating with an empty string turns the typeId into a String, e.g. 12
                // becomes "12".
                ListPptActivity.launch(
                        requireActivity(),
                    "" + category.typeId, category.typeName
                )
            }
        }
    }



    // 处理数据，确保标题和正确的子项关联
    private fun processCategoryData(categories: List<CategoryItem>) {

        val flatList = mutableListOf<CategoryItem>()
        val rootCategories = mutableListOf<CategoryItem>()
        titlePositionMap.clear()

        // 1. 找到parentId为1的父节点，并按typeSort排序
        val bussinessModelRoots = categories.filter {
            // Only one level below each root is shown; items whose parent is not a root with
            // parentId 1 are dropped.
            it.parentId == ROOT_PARENT_ID
        }.sortedBy { it.typeSort }

        // 2. 为每个父节点添加标题及其按typeSort排序的子项
        bussinessModelRoots.forEach { parent ->
            flatList.add(parent.copy(isHeader = true))
            // For roots B(typeId 6, typeSort 1) and A(typeId 5, typeSort 2), the list becomes B
            // header, B's children, A header, A's children.
            val children = categories.filter {
                it.parentId == parent.typeId
            }.sortedBy { it.typeSort }
            flatList.addAll(children)
        }

        // 将最后7项移到最前面
        moveLastItemsToFront(flatList, 7)

        // The adapter gets the list after the rotation, so getSpanSize reads the same order.
        categoryAdapter.setData(flatList)
    }



    private fun moveLastItemsToFront(list: MutableList<CategoryItem>, count: Int) {
        // 依次将最后一个元素移到最前面，共count次
        repeat(count) {
            if (!list.isEmpty()) {
                // Each pass keeps the relative order, so [a..i] with count 7 becomes [c..i, a, b].
                // With fewer items than count the rotation wraps: three items rotated seven times
                // end up rotated by one.
                list.add(0, list.removeLast())
            }
        }

    }






    override fun onDestroyView() {
        super.onDestroyView()
    }

    data class CategoryResponse(
        val code: Int,
        val msg: String,
        val data: List<CategoryItem>,
        val success: Boolean
    )
}

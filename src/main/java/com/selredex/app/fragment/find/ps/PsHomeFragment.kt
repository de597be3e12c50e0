/*
 * Builds a course home screen with fixed preview images, a server-loaded list and tappable course
 * tiles. initView fills homeBgRUL through initBgUrl, then reads it by index to load the images. It
 * also requests the list, which setAdapterRV puts into the recycler view. Each tile's click
 * listener stores a key in shipinType and then calls seeAD. seeAD goes to startVidePPt, which uses
 * that key with login and membership checks to choose an activity to open.
 */
package com.selredex.app.fragment.find.ps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.selredex.app.R
import com.selredex.app.activity.PPTVideoActivity01
import com.selredex.app.activity.PptVideoDetailsActivity
import com.selredex.app.activity.base.BaseFragment
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.adapter.HomePptListAdapter
import com.selredex.app.databinding.FragmentPsHomeBinding
import com.selredex.app.view.SP
import com.selredex.common.data.PptHomeListBean
import com.selredex.common.net.http.HttpFactory
import com.selredex.common.net.http.HttpObserver
import com.selredex.config.util.VIPUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

class PsHomeFragment : BaseFragment<FragmentPsHomeBinding>(FragmentPsHomeBinding::inflate) {
    var mBanner: Banner? = null
    /**
     * Filled by initBgUrl with ten URLs; initView reads indices 0 to 5, so it must be filled
     * before those reads or they throw IndexOutOfBoundsException.
     */
    var homeBgRUL: ArrayList<String> = ArrayList()
    /**
     * Key of the most recently tapped tile; empty until a tap, and read only by startVidePPt to
     * pick the destination.
     */
    var shipinType: String = ""
    /**
     * Passed to initRv both at setup and on pull-to-refresh.
     */
    private val type = "PPT模板"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs once the view binding exists, so initView and setListener can touch views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        setListener()
    }

    /**
     * initBgUrl runs first because the following Glide calls index into homeBgRUL.
     */
    fun initView() {
        initBgUrl()
        // activity!! throws if the fragment is no longer attached when this runs.
        Glide.with(activity!!).load(homeBgRUL[0]).centerCrop().into(binding.rivShipin01)
        Glide.with(activity!!).load("http://res.ppt-assets.example/upload/20180828/eb3bb19a867177eaad97e6472477d2be.jpg").centerCrop().into(binding.homePptRm01)
        Glide.with(activity!!).load("http://res.ppt-assets.example/upload/20180828/05f8c5a42846e1f6f8413640c3168752.jpg").centerCrop().into(binding.homePptRm02)
        Glide.with(activity!!).load(homeBgRUL[1]).centerCrop().into(binding.rivShipin02)
        Glide.with(activity!!).load(homeBgRUL[2]).centerCrop().into(binding.rivShipin03)
        Glide.with(activity!!).load(homeBgRUL[3]).centerCrop().into(binding.rivShipin04)
        Glide.with(activity!!).load(homeBgRUL[4]).centerCrop().into(binding.rivHot01)
        Glide.with(activity!!).load(homeBgRUL[5]).centerCrop().into(binding.rivHot02)

        initRv(type)
        getApp_home_list()
        // Every tile listener follows the same order, setting shipinType before seeAD, so
        // startVidePPt sees the key of the tile just tapped.
        binding.llShipin01.setOnClickListener {
            shipinType = "ll_shipin_01"
            seeAD()
        }
        binding.llShipin02.setOnClickListener {
            shipinType = "ll_shipin_02"
            seeAD()
        }
        binding.llShipin03.setOnClickListener {
            shipinType = "ll_shipin_03"
            seeAD()
        }
        binding.llShipin04.setOnClickListener {
            shipinType = "ll_shipin_04"
            seeAD()

        }
        binding.llShipin05.setOnClickListener {
            shipinType = "ll_shipin_05"
            seeAD()

        }
        binding.llShipin06.setOnClickListener {
            shipinType = "ll_shipin_06"
            seeAD()

        }
        binding.llHot01.setOnClickListener {
            shipinType = "ll_hot_01"
            seeAD()

        }
        binding.llHot02.setOnClickListener {
            shipinType = "ll_hot_02"
            seeAD()

        }
    }

    /**
     * Sends three fixed string arguments. AutoDispose ends the subscription when the view
     * lifecycle is destroyed, so no late result reaches a dead binding.
     */
    private fun getApp_home_list() {
        HttpFactory.API_IP_1pwang(activity).getApp_home_list("1", "30", "26")
            .compose(HttpObserver.schedulers(activity))
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
            .subscribe(HttpObserver(
                { data ->
                    setAdapterRV(data.data)
                },
                {
                    // request errors are ignored
                }
            ))
    }

    /**
     * A null or empty list returns early, leaving the recycler view untouched. Otherwise each call
     * creates a new adapter and layout manager and replaces the old ones.
     */
    private fun setAdapterRV(mList: List<PptHomeListBean.DataBean>?) {
        if (mList == null || mList.isEmpty()) {
            return
        }
        val adapter: HomePptListAdapter = object : HomePptListAdapter(activity!!) {}
        adapter.updateData(mList)
        binding.mRecyclerView3.layoutManager = LinearLayoutManager(activity)
        binding.mRecyclerView3.adapter = adapter
        adapter.notifyDataSetChanged()
    }


    /**
     * Banner image loader that hands whatever path object it receives straight to Glide.
     */
    private inner class MyLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context).load(path).into(imageView)
        }
    }

    /**
     * Companion fields are shared by all instances of this fragment and can be reassigned from
     * anywhere.
     */
    companion object {
        var isStart = "1"
        var bannerUrl = "http://promo.example/s/9756ya"
    }

    /**
     * Order matters: index 0 feeds rivShipin01, 1 to 3 feed rivShipin02 to rivShipin04, and 4 and
     * 5 feed the two hot images.
     */
    private fun initBgUrl() {
        homeBgRUL.add("http://res.ppt-assets.example/upload/20180825/2e0f6f2f5398e8eab265d0aaf4f61705.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20180824/095d08c189a0c22e965c1eddb66ab357.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20180825/baaa08f2f25188efafac045a0bd6d662.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20180825/0811ab6230c16021efe3e257304482c9.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20180825/ad5d3b037cd8d8f25e44ed3169857ed3.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20180825/fdeb95ec9d9ce49335120730f5323c24.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20190902/6cfb153a0bf41b51dd46687e96ce2ae9.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20190902/28f5a45a04f94a640e8bd67d435f3c38.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20190708/52fc959ff0c0bc6fa3a58af1205adff8.jpg")
        homeBgRUL.add("http://res.ppt-assets.example/upload/20190409/535810f0666872f5a7a6fdd314e99488.jpg")

    }


    /**
     * On pull-to-refresh the indicator is finished immediately, before initRv runs, so the spinner
     * does not wait on any work.
     */
    fun setListener() {
        binding.mRefreshLayout.setOnRefreshListener {
            view?.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)!!.finishRefresh()
            view?.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)!!.finishRefresh()
            initRv(type)
        }
    }


    /**
     * Example: with a non-empty token and VIPUtils.VIP true, "ll_shipin_03" opens StartActJson
     * with its asset name. With no token it opens LoginActivity. With a token but neither flag it
     * opens VipDetailActivity. "ll_shipin_05" skips all checks. A key with no matching branch does
     * nothing.
     */
    fun startVidePPt() {
        if (shipinType == "ll_shipin_05") {
            StartActJson2("PS从入门到精通.json")
        } else {
            val mToken = SP.mToken
            // A null or empty token is treated as logged out.
            if (mToken == null || mToken.isEmpty()) {
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            } else if (VIPUtils.VIP || SP.mMember) {
                when (shipinType) {
                    "ll_shipin_01" -> StartActJson2("PS肖像美容.json")
                    "ll_shipin_02" -> StartActJson2("图层样式详细解析课.json")
                    "ll_shipin_03" -> StartActJson("详细讲讲通道与蒙版的应用.json")
                    "ll_shipin_04" -> StartActJson2("图层样式详细解析课.json")
                    "ll_shipin_06" -> StartActJson2("PS颜色原理.json")
                    "ll_hot_01" -> StartActJson2("详细讲解用笔刷绘画.json")
                    "ll_hot_02" -> StartActJson2("让你成为PS界的高级调色师.json")
                    "ll_hot_03" -> StartActJson2("Excel2019基本操作入门篇.json")
                    "ll_hot_04" -> StartActJson2("Excel2019数据操作进阶篇.json")
                    "ll_job_01" -> StartActJson2("ppt2016入门篇.json")
                    "ll_job_02" -> StartActJson2("WORD从入门到精通.json")
                }
            } else {
                VipDetailActivity.launch(requireActivity())
            }
        }

    }

    /**
     * Delegates directly to startVidePPt; every tile click passes through here.
     */
    private fun seeAD() {
        startVidePPt()
    }

    /**
     * Opens PPTVideoActivity01 with the value under the "id" extra.
     */
    fun StartAct(typeContet: String) {
        val intent = Intent(activity, PPTVideoActivity01::class.java)
        intent.putExtra("id", typeContet)
        startActivity(intent)
    }

    /**
     * Puts the asset name under the "type" extra for PptVideoDetailsActivity; StartActJson2 below
     * builds the identical intent.
     */
    fun StartActJson(typeContet: String) {
        val intent = Intent(activity, PptVideoDetailsActivity::class.java)
        intent.putExtra("type", typeContet)
        startActivity(intent)
    }

    fun StartActJson2(typeContet: String) {
        val intent = Intent(activity, PptVideoDetailsActivity::class.java)
        intent.putExtra("type", typeContet)
        startActivity(intent)
    }

    private fun initRv(type: String) {}
}

/*
 * Hosts a three-page ViewPager of template fragments and keeps it in sync with a RecyclerView tab
 * strip. A page change selects the matching tab, and a tab tap moves the pager. Two lists of
 * TextViews, each paired with Lottie views, act as selectable grade and subject filters. A tap
 * highlights one entry, stores its index and posts a KJEvent carrying both indexes. After a delay,
 * logged-in members whom VipManager does not report as SVIP are shown an AddVIpDialog.
 */
package com.selredex.app.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elvolia.AddVIpDialog
import com.airbnb.lottie.LottieAnimationView
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.selredex.app.activity.base.BaseFragment
import com.selredex.app.activity.home.HomeFragmentV2
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.activity.word.ExclFragment
import com.selredex.app.activity.word.WordFragment
import com.selredex.app.databinding.FragmentBaseHomeBinding
import com.selredex.app.fragment.ppt.TabAdapter
import com.selredex.app.fragment.ppt.coureseware.KJEvent
import com.selredex.app.utils.VipManager
import com.selredex.app.view.SP
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.action.HandlerAction
import com.selredex.app.view.aop.MessageDialog
import me.simple.ktx.isNotNullAndEmpty
import org.greenrobot.eventbus.EventBus

class BaseHomeFragment : BaseFragment<FragmentBaseHomeBinding>(FragmentBaseHomeBinding::inflate),
    ViewPager.OnPageChangeListener, TabAdapter.OnTabListener, HandlerAction {

    /**
     * Assigned in initAdapter, which onViewCreated calls before anything reads it.
     */
    private lateinit var pagerAdapter: FragmentPagerAdapter<Fragment>

    /**
     * Lazy, so requireActivity runs only on first use, which is in initAdapter after the view
     * exists.
     */
    private val tabAdapter by lazy { TabAdapter(requireActivity()) }

    /**
     * Paired by index with mLottieAnimationViews: the text view at position i belongs to the
     * animation at position i, and the click handler reads lottieViews[index] on that basis.
     */
    private val mTextViews: MutableList<TextView> = ArrayList()
    private val mLottieAnimationViews: MutableList<LottieAnimationView> = ArrayList()

    private val mTextViews2: MutableList<TextView> = ArrayList()
    private val mLottieAnimationViews2: MutableList<LottieAnimationView> = ArrayList()
    /**
     * Gates the click sound in playSoundEffect. Only the grade binding sets it.
     */
    var isFirst = false
    /**
     * Both types start at 0 and hold the index of the last tapped entry in their list.
     */
    var gradeType: Int = 0
    var subjectType: Int = 0

    private companion object {
        @Deprecated("")
        private val COLOR_TYPE_TEXT_UNCHECK = Color.parseColor("#6D6E72")

        @Deprecated("")
        private val COLOR_TYPE_TEXT_CHECKED = Color.parseColor("#28292F")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        isSVIP()
        tabAdapter.setOnTabListener(this)
        binding.back.setOnClickListener {
            SoundEffectManager.playClick()
        }
        binding.title.setOnClickListener {

        }
        // Subjects are bound with markFirst false, so binding them never turns the click sound on.
        setOnClickListeners(
            mTextViews2,
            mLottieAnimationViews2,
            mTextViews2,
            mLottieAnimationViews2,
            { subjectType = it },
            false)
        // Grades are bound with markFirst true, so isFirst becomes true only if mTextViews holds
        // at least one view at this point.
        setOnClickListeners(
            mTextViews,
            mLottieAnimationViews,
            mTextViews,
            mLottieAnimationViews,
            { gradeType = it },
            true)
    }


    private fun setOnClickListeners(
        textViews: MutableList<TextView>,
        lottieViews: MutableList<LottieAnimationView>,
        allTextViews: MutableList<TextView>,
        allLottieViews: MutableList<LottieAnimationView>,
        updateType: (Int) -> Unit,
        markFirst: Boolean // whether isFirst is set once per bound view
    ) {
        for (textView in textViews) {
            textView.setOnClickListener {
                playSoundEffect()
                updateTextColor(allTextViews)
                updateAnimationState(allLottieViews)

                // The index is looked up at click time. If the view is no longer in the list, it
                // is -1: that value is stored and posted, but nothing gets highlighted.
                val index = textViews.indexOf(it)
                updateType(index)

                // Both current indexes are sent together. Tapping the third grade while subject 0
                // is active posts KJEvent(2, 0).
                EventBus.getDefault().post(KJEvent(gradeType, subjectType))
                setRefresh(gradeType, subjectType)

                // All views were reset to unchecked and invisible above, so after this step only
                // the tapped entry shows the checked colour and a playing animation.
                if (index != -1) {
                    textViews[index].setTextColor(COLOR_TYPE_TEXT_CHECKED)
                    val lottieView = lottieViews[index]
                    lottieView.visibility = View.VISIBLE
                    lottieView.playAnimation()
                }
            }
            // Runs once per bound view, so any non-empty list sets the flag; an empty list leaves
            // it false.
            if (markFirst) {
                isFirst = true
            }
        }
    }

    // 播放音效
    private fun playSoundEffect() {
        if (isFirst) {
            SoundEffectManager.playClick()
        }
    }

    // 更新文本颜色
    private fun updateTextColor(textViews: MutableList<TextView>) {
        textViews.forEach { textView ->
            textView.setTextColor(COLOR_TYPE_TEXT_UNCHECK)
        }
    }

    // 更新动画状态
    private fun updateAnimationState(lottieViews: MutableList<LottieAnimationView>) {
        // INVISIBLE rather than GONE keeps each animation's layout space, so the row does not
        // shift when the tapped one reappears.
        lottieViews.forEach { lottieView ->
            if (lottieView.isAnimating) {
                lottieView.cancelAnimation()
            }
            lottieView.visibility = View.INVISIBLE
        }
    }

    /**
     * 是否超级会员规则
     */
    private fun isSVIP() {
        // Waits 2500 ms, then needs a non-empty token, SP.mMember true and VipManager reporting
        // not SVIP. It then shows the dialog a further 100 ms later.
        postDelayed({
            if (SP.mToken.isNotNullAndEmpty()) {
                if (SP.mMember) {
                    if (!VipManager.getInstance().isSVIP()) {
                        postDelayed({
                            var addVIpDialog = AddVIpDialog()
                            // The dialog's logout callback opens the upgrade screen from the
                            // dialog's own activity, then dismisses the dialog.
                            addVIpDialog.setLogout {
                                VipUpgradeDetailActivity.launch(addVIpDialog.requireActivity())
                                addVIpDialog.dialog?.dismiss()
                            }
                            addVIpDialog.show(requireActivity().supportFragmentManager, null)
                        }, 100)
                    }
                }
            }
        }, 2500)
    }

    /**
     * Confirm opens the upgrade screen, and cancel only closes the dialog.
     */
    private fun showUpgradeDialog() {
        MessageDialog.Builder(requireContext())
            .setTitle("升级超级会员")
            .setMessage("尊敬老会员用户,您还不是超级会员,是否立即升级？")
            .setConfirm("立即升级")
            .setCancel("暂不升级")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    com.selredex.app.activity.vip.VipUpgradeDetailActivity.launch(requireActivity())
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    private fun initAdapter() {
        // Page order must match the tab titles added below, because positions map one-to-one
        // between the pager and the tab strip.
        pagerAdapter = FragmentPagerAdapter<Fragment>(this).apply {
            addFragment(HomeFragmentV2(), "PPT模板")
            addFragment(WordFragment(), "Word模板")
            addFragment(ExclFragment(), "Excl模板")
        }

        binding.vpPager.adapter = pagerAdapter
        binding.vpPager.addOnPageChangeListener(this)

        // Titles are added before the adapter is attached, so the strip's first layout already has
        // all three tabs.
        binding.rvDataTab.let {
            tabAdapter.addItem("PPT模板")
            tabAdapter.addItem("Word模板")
            tabAdapter.addItem("Excl模板")
            it.adapter = tabAdapter
        }
    }

    fun setClockActionImageView(imageView: ImageView, @DrawableRes icon: Int) {
        imageView.setImageResource(icon)
    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {
        // no op
    }

    /**
     * Also fires when onTabSelected changes currentItem, so a tab tap plays the click sound and
     * re-selects the same tab.
     */
    override fun onPageSelected(position: Int) {
        SoundEffectManager.playClick()
        tabAdapter.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // no op
    }

    /**
     * The tab strip is not updated here; it follows through onPageSelected once the pager switches
     * page.
     */
    override fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean {
        binding.apply {
            vpPager.currentItem = position
        }
        return true
    }

    /**
     * Detaches the pager adapter and both listeners so the pager and tab adapter no longer call
     * back into this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (binding != null) {
            if (binding.vpPager != null) {
                binding.vpPager.adapter = null
                binding.vpPager.removeOnPageChangeListener(this)

                tabAdapter.setOnTabListener(null)
            }
        }
    }

    private fun setTitleType(type: String) {
        binding.title.setText(type)
    }

    private fun setRefresh(gradeType: Int?, subjectType: Int?) {
    }
}

/*
 * Shows the user's profile screen: a header with nickname, avatar and membership status read from
 * SP, plus a vertical menu whose rows report a type string that the click handler maps to login,
 * VIP purchase, settings, feedback, store rating or other screens. Most gated actions check in
 * order: no token sends the user to login, a token without membership opens the VIP purchase page,
 * anything else runs the feature. The header is rebuilt by getUserInfo on view creation, on
 * resume, when the fragment is shown again and on a sticky REFRESH_USER_INFO event. EventBus
 * registration at the end of onViewCreated is paired with unregistering in onDestroyView.
 */
package com.selredex.app.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selredex.app.R
import com.selredex.app.activity.CustomerServiceActivity
import com.selredex.app.activity.EnterpriseWechatActivity
import com.selredex.app.activity.base.BaseFragment
import com.selredex.app.activity.download.BuyAndDownloadActivity
import com.selredex.app.activity.find.FindActivity
import com.selredex.app.activity.login.LoginActivity
import com.selredex.app.activity.login.SetVoiceActivity
import com.selredex.app.activity.login.UserInfoActivity
import com.selredex.app.activity.vip.VipDetailActivity
import com.selredex.app.activity.vip.VipUpgradeDetailActivity
import com.selredex.app.data.MsgEvent
import com.selredex.app.data.event.EventConstant
import com.selredex.app.databinding.FragmentMineBinding
import com.selredex.app.util.JumpUtils
import com.selredex.app.view.AppInfoUtil
import com.selredex.app.view.SP
import com.selredex.app.view.SoundEffectManager
import com.selredex.app.view.extend.setInVisible
import com.selredex.app.view.extend.setVisible
import com.selredex.common.user.activity.FeedbackActivity
import com.selredex.common.util.ToastUtil2
import com.selredex.config.Configs
import com.selredex.config.ConstantMethod
import com.selredex.config.util.VIPUtils
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import me.simple.ktx.dp
import me.simple.ktx.isNotNullAndEmpty
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment<FragmentMineBinding>(FragmentMineBinding::inflate) {
    /**
     * Captured once when the fragment instance is constructed, as epoch milliseconds in text form,
     * and not renewed when the view is recreated.
     */
    val timestamp = System.currentTimeMillis().toString()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The VIP entry row is hidden while the global VIP flag is set and shown otherwise,
        // evaluated only once per view creation.
        if (VIPUtils.VIP) {
            binding.rlDress.setInVisible()
        } else {
            binding.rlDress.setVisible()
        }
        // Fills the header from stored profile data before any listener exists, so the first frame
        // already shows the saved user.
        getUserInfo()
        binding.loginInfo.setOnClickListener {
            gotoUserOrLogin()
        }
        binding.rlDataSta.setOnClickListener {
            SoundEffectManager.playClick()
            // Only a null token counts as logged out here, so an empty token string still opens
            // the purchase screen.
            if (SP.mToken == null) {
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            } else {
                startActivity(Intent(context, BuyAndDownloadActivity::class.java))
            }
        }
        binding.rlDress.setOnClickListener {
            SoundEffectManager.playClick()
            if (SP.mToken == null) {
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            } else {
                // Members who are not SVIP get the upgrade page; SVIP members and non-members both
                // open the plain VIP detail page.
                if (SP.mMember) {
                    // 20、21、22、23 为svip会员
                    if (!isSVIP()) {
                        requireActivity().let {
                            VipUpgradeDetailActivity.launch(it)
                        }
                    } else {
                        startActivity(Intent(context, VipDetailActivity::class.java))
                    }
                } else {
                    startActivity(Intent(context, VipDetailActivity::class.java))
                }
            }
        }

        binding.bbb.setOnClickListener {
        }

        binding.ccc.setOnClickListener {
        }
        // Tapping this view, like ddd below, replays the `line` animation that onResume and
        // onHiddenChanged also start.
        binding.aaa.setOnClickListener {
            binding.line.playAnimation()
        }

        binding.ddd.setOnClickListener {
            binding.line.playAnimation()
        }
        binding.rvMine.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter passes back the type string of the tapped row; a type matching no branch
        // does nothing.
        binding.rvMine.adapter = MineAdapter(view.context) {
            when (it) {
                FEED_BACK -> {
                    SoundEffectManager.playClick()
                    startActivity(Intent(requireActivity(), FeedbackActivity::class.java))
                }
                ABOUT_US -> {
                    SoundEffectManager.playClick()
                    contactService()
                }
                FUNC_SETS -> {
                    SoundEffectManager.playClick()
                    ConstantMethod.privacy(requireActivity())
                }
                KEY_PPT_KC -> {
                    startActivity(Intent(requireActivity(), FindActivity::class.java))
                }
                CLASS_SET -> {
                    // return@MineAdapter leaves only this click lambda, so the VIP check below is
                    // skipped for logged-out users.
                    if (SP.mToken.isNullOrEmpty()) {
                        val intent = Intent(requireActivity(), LoginActivity::class.java)
                        startActivity(intent)
                        return@MineAdapter
                    }
                    // Either the global VIP flag or the stored member flag is enough to reach the
                    // feature.
                    if (!VIPUtils.VIP && !SP.mMember) {
                        VipDetailActivity.launch(requireActivity())
                    } else {
                        ConstantMethod.pptWeb2(requireActivity())
                    }
                }
                GOOD_COMM -> {
                    // Builds a market URI from this app's package name so any installed store app
                    // can open its listing.
                    val uri = Uri.parse("market://details?id=" + AppInfoUtil.getPackageName(requireActivity()))
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        ToastUtil2.showToast(activity, "未安装应用市场")
                    }
                }
                FOUR_WHAT -> {
                    SoundEffectManager.playClick()
                    if (SP.mToken.isNullOrEmpty()) {
                        val intent = Intent(requireActivity(), LoginActivity::class.java)
                        startActivity(intent)
                        return@MineAdapter
                    }
                    if (!VIPUtils.VIP && !SP.mMember) {
                        VipDetailActivity.launch(requireActivity())
                    } else {
                        ConstantMethod.pptWeb(requireActivity())
                    }
                }
                APP_ICP -> {
                    SoundEffectManager.playClick()
                    JumpUtils.goIcp(requireActivity())
                }
                APP_QY_WX -> {
                    startActivity(Intent(requireActivity(), EnterpriseWechatActivity::class.java))
                }
                PPT_DESIGNER -> {
                    // Opens the same screen as APP_QY_WX, differing only in the "title" extra it
                    // passes.
                    startActivity(Intent(requireActivity(), EnterpriseWechatActivity::class.java).putExtra("title", "联系设计师"))
                }
                SYSTEM_SET -> {
                    SoundEffectManager.playClick()
                    if (SP.mToken.isNullOrEmpty()) {
                        startActivity(Intent(context, LoginActivity::class.java))
                    } else {
                        startActivity(Intent(context, UserInfoActivity::class.java))
                    }
                }
                VOICE_SET -> {
                    SoundEffectManager.playClick()
                    startActivity(Intent(context, SetVoiceActivity::class.java))
                }
            }
        }.apply {
            // apply runs before the adapter is assigned to the RecyclerView, so these rows are in
            // place without any notify call; their order here is the display order.
            list.add(MineData(
                img = R.drawable.ic_course,  // 图标
                title = "职场课程",   // 标题
                type = KEY_PPT_KC))    // 标识
            list.add(MineData(
                img = R.drawable.ic_settings,
                title = "个人中心",
                type = SYSTEM_SET))
            list.add(MineData(
                img = R.drawable.ic_privacy,
                title = "隐私政策",
                type = FUNC_SETS))
            list.add(MineData(
                img = R.drawable.ic_voice,
                title = "声音设置",
                type = VOICE_SET))
            list.add(MineData(
                img = R.drawable.ic_rating,
                title = "去好评",
                type = GOOD_COMM))
            list.add(MineData(
                img = R.drawable.ic_share,
                title = "联系客服/常见问题",
                type = ABOUT_US))
            list.add(MineData(
                img = R.drawable.ic_about,
                title = Configs.beiAnIcp,
                type = APP_ICP))
            list.add(MineData(
                img = R.drawable.ic_help,
                title = "举报与投诉",
                type = FEED_BACK))
            list.add(MineData(
                img = R.drawable.ic_wechat,
                title = "企业微信",
                type = APP_QY_WX))
            list.add(MineData(
                img = R.drawable.ic_wechat,
                title = "联系设计师",
                type = PPT_DESIGNER))
        }
        // Registered only after the binding and adapter are ready, because a sticky event is
        // delivered right away on registration and getUserInfo touches the views. EventBus throws
        // when a subscriber registers twice, so this must stay balanced with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun onMsgEvent(mMsgEvent: MsgEvent) {
        if (mMsgEvent.msg == EventConstant.REFRESH_USER_INFO){
            if (SP.mToken.isNotNullAndEmpty()) getUserInfo()
        }
    }

    /**
     * Hiding and showing via fragment transactions does not call onResume, so the header is
     * refreshed here as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            getUserInfo()
            binding.line.playAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
        binding.line.playAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the register call in onViewCreated, so the next view creation can register
        // again.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds the header from SP. Members see a red "opened" label and their plan name. Non-members
     * get default labels, then an expiry check using mMemberTime (epoch millis) when present and
     * not "0", otherwise mMemberTimeStr (ISO date-time). An expired plan turns the status red and
     * names the plan when a name is stored; an unexpired one leaves the default labels.
     */
    private fun getUserInfo() {
        SP.mUserInfo.also {
            binding.name.text = it?.userNickname ?: "点击登录/注册"
            // Binding Glide to the fragment ties the load to its lifecycle; with no profile the
            // default drawable is loaded, decoded at 64dp.
            Glide.with(this)
                .load(it?.userHeadimg ?: R.drawable.login_icon_wx)
                .dontAnimate()
                .dontTransform()
                .circleCrop()
                .placeholder(R.drawable.login_icon_wx)
                .override(64.dp)
                .into(binding.touxiangImage)
            if (SP.mMember) {
                binding.tvDate.text = "已开通会员"
                binding.tvDate.setTextColor(resources.getColor(R.color.red))
                binding.title3.text = SP.mMemberName
            } else {
                binding.title3.text = "开通VIP"
                binding.tvDate.text = "开通永久会员"
                binding.tvDate.setTextColor(resources.getColor(R.color.color_6D6E72))
                try {
                    // "0" is treated the same as an empty value, meaning no expiry time was
                    // stored.
                    if (SP.mMemberTime.isNotNullAndEmpty() && SP.mMemberTime != "0") {
                        if (isMemberExpired(SP.mMemberTime!!)) {
                            if (SP.mMemberName.isNotNullAndEmpty()){
                                binding.tvDate.text = "${SP.mMemberName}已到期"
                            }else{
                                binding.tvDate.text = "会员已到期"
                            }
                            binding.tvDate.setTextColor(resources.getColor(R.color.red))
                        } else {
                            binding.title3.text = "开通VIP"
                        }
                    } else {
                        if (SP.mMemberTimeStr.isNotNullAndEmpty() && SP.mMemberTimeStr != "0"){
                            if (isMemberExpiredStr(SP.mMemberTimeStr!!)) {
                                if (SP.mMemberName.isNotNullAndEmpty()){
                                    binding.tvDate.text = "${SP.mMemberName}已到期"
                                }else{
                                    binding.tvDate.text = "会员已到期"
                                }
                                binding.tvDate.setTextColor(resources.getColor(R.color.red))
                            } else {
                                binding.title3.text = "开通VIP"
                            }
                        }
                    }
                } catch (e: Exception) {
                    // ZonedDateTime.parse fails with DateTimeParseException, which
                    // isMemberExpiredStr does not catch, so a malformed ISO string ends up here
                    // and restores the default labels.
                    binding.title3.text = "开通VIP"
                    binding.tvDate.text = "开通永久会员"
                }
            }
        }
    }

    fun contactService() {
        // Reached from the ABOUT_US menu row.
        startActivity(Intent(requireActivity(), CustomerServiceActivity::class.java))
    }

    private fun intentToLoginActivity() {
        startActivity(Intent(requireActivity(), LoginActivity::class.java))
    }

    private fun copyToClipboard(text: String) {
        // Stores the text as a plain-text clip with a null label, then confirms with a toast that
        // shows the copied text.
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, text)
        clipboard.setPrimaryClip(clip)
        ToastUtil2.showToast(activity, "复制成功:$text")
    }

    private fun gotoUserOrLogin() {
        // The click sound plays only on the login path; logged-in users go straight to the profile
        // screen.
        if (SP.mToken == null) {
            SoundEffectManager.playClick()
            startActivity(Intent(context, LoginActivity::class.java))
        } else {
            startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    /**
     * Parses milliseconds since the epoch, converts them to a calendar date in the device's zone
     * and reports expiry only when today is strictly after that date, so a plan ending at 09:00
     * stays valid until the end of that day. Below API 26 the answer is always false. Non-numeric
     * input prints a message and returns false.
     */
    fun isMemberExpired(expirationTimestampStr: String): Boolean {
        // 将字符串转换为长整型时间戳
        return try {
            val expirationTimestamp: Long = expirationTimestampStr.toLong()
            // 将时间戳转换为LocalDate
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val expirationDate: LocalDate = Instant.ofEpochMilli(expirationTimestamp)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                val currentDate: LocalDate = LocalDate.now()
                // 比较当前日期与过期日期
                currentDate.isAfter(expirationDate)
            } else {
                false
            }
        } catch (e: NumberFormatException) {
            // 处理无法将字符串转换为长整型的情况
            System.out.println("错误: 无法将字符串转换为有效的时间戳。")
            false
        }
    }

    /**
     * Needs a full ISO string with an offset or zone, for example "...T10:00:00+08:00", and
     * compares exact instants instead of dates, so expiry takes effect at that moment. Below API
     * 26 the result is always false.
     */
    fun isMemberExpiredStr(isoTime: String): Boolean {
        // 解析 ISO 时间并与当前时间比较
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val isoDateTime: ZonedDateTime = ZonedDateTime.parse(isoTime)
                return ZonedDateTime.now().isAfter(isoDateTime)
            } else {
                false
            }
        } catch (e: NumberFormatException) {
            System.out.println("错误: 无法将字符串转换为有效的时间戳。")
            false
        }
    }

    companion object {
        /**
         * Row type keys: MineData.type carries one of these and the click handler in onViewCreated
         * matches on them.
         */
        const val SYSTEM_SET = "SYSTEM_SET"
        const val VOICE_SET = "VOICE_SET"
        const val FUNC_SETS = "FUNC_SETS"
        const val CLASS_SET = "CLASS_SET"

        const val FOUR_WHAT = "FOUR_WHAT"

        const val ABOUT_US = "ABOUT_US"

        const val FEED_BACK = "FEED_BACK"

        const val APP_QY_WX = "APP_QY_WX"

        const val PPT_DESIGNER = "PPT_DESIGNER"

        const val APP_ICP = "APP_ICP"

        const val GOOD_COMM = "GOOD_COMM"

        const val KEY_PPT_KC = "KEY_PPT_KC"

        const val STATUS_CREATE = "STATUS_CREATE"

        const val STATUS_REFRESH = "STATUS_REFRESH"
    }

    /*
     * @Description  功能栏按钮数据
     */
    class MineData(var img: Int,
                   var title: String,
                   var type: String = "Optimize_settings")

    /*
     * @Description   设置栏  每一栏的数据展示 Adapter
     * context 上下文
     * inflater 布局
     * list * 数据展示
     * itemOnClick 每栏点击事件
     */
    class MineAdapter(private val context: Context, private val inflater: LayoutInflater = LayoutInflater.from(context), private val itemOnClick: (String) -> Unit) : RecyclerView.Adapter<MineAdapter.MineHolder>() {
        /**
         * Public and mutable; the adapter never calls notify itself, so later changes need a
         * notify from the caller.
         */
        var list = mutableListOf<MineData>()

        /**
         * Finds the icon and text views once per inflated item_mine row by their ids.
         */
        class MineHolder(view: View, val img: ImageView = view.findViewById(R.id.tag_img), val title: TextView = view.findViewById(R.id.title)) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineHolder {
            return MineHolder(inflater.inflate(R.layout.item_mine, parent, false))
        }

        /**
         * The click listener keeps the position from bind time and reads the list when tapped, so
         * it reflects the list as it stands then.
         */
        override fun onBindViewHolder(holder: MineHolder, position: Int) {
            holder.img.setImageResource(list[position].img)
            holder.title.text = list[position].title
            holder.itemView.setOnClickListener {
                itemOnClick.invoke(list[position].type)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    private fun isSVIP(): Boolean {
        // All three conditions must hold: a non-empty token, the member flag and an id string from
        // "20" to "23". "22" with membership gives true, while "24", or "22" without the member
        // flag, gives false.
        return SP.mToken.isNotNullAndEmpty() && SP.mMember && (SP.mMemberId == "20" || SP.mMemberId == "21" || SP.mMemberId == "22" || SP.mMemberId == "23")
    }
}

/*
 * Builds a settings screen with a user header, a list of option rows and a strip of service
 * entries, all redrawn from the person info that SettingsViewModel publishes. initView sets up the
 * toolbar and pull-to-refresh, initData asks for the first load and asks again after login or
 * logout events, and startObserve binds the view model's two LiveData streams. Each person-info
 * emission first styles the header for one of three states (logged out, VIP, non-VIP), then
 * rebuilds the option list and the service rows. The logout row opens a confirmation dialog that
 * clears the session and reloads, so the screen ends in its logged-out form.
 */
package com.melvira.paper.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.melvira.paper.R
import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.common.ParamUtils
import com.melvira.paper.common.getColorK
import com.melvira.paper.common.getDimensionPixelSize
import com.melvira.paper.common.getStringK
import com.melvira.paper.common.parseColorK
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.ServiceDetail
import com.melvira.paper.model.SettingsDataDetail
import com.melvira.paper.service.AppService
import com.melvira.paper.service.login.ILoginService
import com.melvira.paper.ui.base.BaseVMFragment
import com.melvira.paper.ui.web.WebViewManager
import com.melvira.paper.view.NormalDialog
import com.melvira.paper.view.sugaradapter.SugarAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : BaseVMFragment<SettingsViewModel>() {

    /**
     * Every use of this goes through a safe call, so when it is null no login or logout observers
     * are registered and isLogin() == false never matches, which sends emissions down the
     * logged-in branch.
     */
    var mLoginService : ILoginService? = AppService.loginService

    /**
     * Koin resolves the view model lazily, on first access, and ties it to this fragment.
     */
    private val mViewModel : SettingsViewModel by viewModel()

    override fun getLayoutResId(): Int = R.layout.settings_fragment

    override fun initView() {
        view!!.findViewById<TextView>(R.id.toolbar_title).text = getStringK(R.string.title_tab_vip)
        // The title bar gets an 8dp top inset and the action-bar height.
        view!!.findViewById<View>(R.id.title_layout).setPadding(0,getDimensionPixelSize(R.dimen.dp_8),0,0)
        view!!.findViewById<View>(R.id.title_layout).layoutParams.height = getDimensionPixelSize(R.dimen.actionbar_size)
        // A pull only asks for data; the spinner is stopped later in the person-info observer or
        // by a COMPLETE or ERROR status.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mViewModel.getPersonInfo()
        }
    }

    override fun initData() {
        // This is the first load, and it does not wait for any login event.
        mViewModel.getPersonInfo()
        // Observed with the fragment as owner, so it is removed when the fragment is destroyed;
        // only a login event whose isLogin is true causes a reload.
        mLoginService?.getLoginFinishLiveData()?.observe(this, Observer { loginBean ->
            if (loginBean?.isLogin == true) {
                mViewModel.getPersonInfo()
            }
        })
        // Every logout emission reloads, whatever value it carries.
        mLoginService?.getLogoutFinishLiveData()?.observe(this, Observer {   
            mViewModel.getPersonInfo()
        })
    }

    override fun startObserve() {
        mViewModel.apply {
            
            // The refresh spinner is finished first, so it stops even when userInfo, listData or
            // serviceData is null.
            personInfoLiveData.observe(this@SettingsFragment, Observer { personInfo ->
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                // Logged-out state: the header goes back to blue with a placeholder avatar, the
                // login prompt and the share hint, and tapping the info block routes to the login
                // page.
                if (mLoginService?.isLogin() == false) {
                    view!!.findViewById<LinearLayout>(R.id.layout_header).setBackgroundResource(R.color.color_0079FF)
                    view!!.findViewById<View>(R.id.view_divider).setBackgroundResource(R.color.color_33FFFFFF)
                    val builder = GenericDraweeHierarchyBuilder(activity?.resources)
                    view!!.findViewById<SimpleDraweeView>(R.id.iv_avatar).hierarchy = builder.setPlaceholderImage(R.mipmap.ic_default_avatar).build()
                    view!!.findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI("")
                    view!!.findViewById<ImageView>(R.id.iv_vip_label).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_nick_name).text = getString(R.string.click_login)
                    view!!.findViewById<TextView>(R.id.tv_nick_name).setTextColor(getColorK(R.color.white))
                    view!!.findViewById<TextView>(R.id.tv_cc_count).text = getString(R.string.share_get_free)
                    view!!.findViewById<TextView>(R.id.tv_cc_count).setTextColor(getColorK(R.color.white))
                    view!!.findViewById<TextView>(R.id.tv_cc_count).setBackgroundResource(R.drawable.sp_count_tip)
                    view!!.findViewById<TextView>(R.id.tv_jc_count).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.rl_info).setOnClickListener {
                        // 跳转到登录页面
                        ARouter.getInstance().build("/jump/login").navigation()
                    }
                } else {
                    // The listener is cleared here because one set by an earlier logged-out
                    // emission would otherwise stay on the same view.
                    view!!.findViewById<RelativeLayout>(R.id.rl_info).setOnClickListener(null)
                    // When userInfo is null the header keeps whatever the previous emission drew.
                    personInfo.userInfo?.let { user ->
                        val avatarRes : Int
                        // Only a vipFlag of exactly 1 selects the VIP style; 0 or any other value
                        // takes the non-VIP branch.
                        if (user.vipFlag == 1) {
                            // 是vip
                            view!!.findViewById<View>(R.id.title_layout).setBackgroundResource(R.color.transparent)
                            view!!.findViewById<LinearLayout>(R.id.layout_header).setBackgroundResource(R.mipmap.ic_vip_bg)
                            view!!.findViewById<View>(R.id.view_divider).setBackgroundResource(R.color.color_337d5521)
                            avatarRes = R.mipmap.ic_default_avatar_vip
                            view!!.findViewById<TextView>(R.id.tv_nick_name).setTextColor(getColorK(R.color.color_7D5521))
                            view!!.findViewById<ImageView>(R.id.iv_vip_label).visibility = View.VISIBLE
                            // Both VIP badges use the brown text on the VIP badge background; the
                            // first shows user.count and the second user.reduce.
                            view!!.findViewById<TextView>(R.id.tv_cc_count).text = getString(R.string.check_coupon,user.count)
                            view!!.findViewById<TextView>(R.id.tv_cc_count).setTextColor(getColorK(R.color.color_7D5521))
                            view!!.findViewById<TextView>(R.id.tv_cc_count).setBackgroundResource(R.drawable.sp_vip_count)
                            view!!.findViewById<TextView>(R.id.tv_jc_count).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_jc_count).text = getString(R.string.reduce_coupon,user.reduce)
                            view!!.findViewById<TextView>(R.id.tv_jc_count).setTextColor(getColorK(R.color.color_7D5521))
                            view!!.findViewById<TextView>(R.id.tv_jc_count).setBackgroundResource(R.drawable.sp_vip_count)
                        } else { 
                            // 不是vip
                            view!!.findViewById<View>(R.id.title_layout).setBackgroundResource(R.color.color_0079FF)
                            view!!.findViewById<LinearLayout>(R.id.layout_header).setBackgroundResource(R.color.color_0079FF)
                            view!!.findViewById<View>(R.id.view_divider).setBackgroundResource(R.color.color_33FFFFFF)
                            avatarRes = R.mipmap.ic_default_avatar
                            view!!.findViewById<TextView>(R.id.tv_nick_name).setTextColor(getColorK(R.color.white))
                            view!!.findViewById<ImageView>(R.id.iv_vip_label).visibility = View.GONE
                            // The count goes back to white on the blue badge, as when logged out,
                            // so a VIP colour from an earlier emission does not stay.
                            view!!.findViewById<TextView>(R.id.tv_cc_count).text = getString(R.string.left_free_count,user.count)
                            view!!.findViewById<TextView>(R.id.tv_cc_count).setTextColor(getColorK(R.color.white))
                            view!!.findViewById<TextView>(R.id.tv_cc_count).setBackgroundResource(R.drawable.sp_count_tip)
                            view!!.findViewById<TextView>(R.id.tv_jc_count).visibility = View.GONE
                        }
                        // A new hierarchy is built on each emission with the placeholder chosen
                        // above, and circular rounding is then applied to that new hierarchy.
                        val builder = GenericDraweeHierarchyBuilder(activity?.resources)
                        view!!.findViewById<SimpleDraweeView>(R.id.iv_avatar).hierarchy = builder.setPlaceholderImage(avatarRes).build()
                        var roundingParams = RoundingParams()
                        roundingParams.setRoundAsCircle(true)
                        view!!.findViewById<SimpleDraweeView>(R.id.iv_avatar).hierarchy?.roundingParams = roundingParams
                        view!!.findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI(user.avatar)
                        // The phone number is shown only when name is null; a non-null name is
                        // shown even if it is blank.
                        view!!.findViewById<TextView>(R.id.tv_nick_name).text = user.name ?: user.phonenumber
                    }
                }

                // When listData or serviceData is null, the rows drawn by the previous emission
                // are left in place.
                personInfo.listData?.let {
                    createOptionItems(it)
                }

                personInfo.serviceData?.let {
                    createServiceItems(it)
                }
            })

            // Only COMPLETE and ERROR are handled; every other status is ignored.
            mLoadStatus.observe(this@SettingsFragment, Observer { status ->
                status?.let {
                    when(status) {
                        SimpleLoadStatus.COMPLETE -> {
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                        }
                        SimpleLoadStatus.ERROR -> {
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()

                            // Each ERROR shows the error layout and sets a listener that replaces
                            // the previous one; a tap hides the layout and retries the load.
                            view!!.findViewById<LinearLayout>(R.id.error_layout).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.error_layout).setOnClickListener {
                                it.visibility = View.GONE
                                mViewModel.getPersonInfo()
                            }
                        }
                        else -> {}
                    }
                }
            })

        }
    }

    /**
     * Builds a fresh adapter on every call. When logged out, a mutable copy is filtered, so a list
     * [A, Logout, B] is shown as [A, B] and the caller's list is left unchanged.
     */
    private fun createOptionItems(list: List<SettingsDataDetail>) {
        val items = if (mLoginService?.isLogin() == false) list.toMutableList().filterLogoutData() else list
        val layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rv_list_date).layoutManager = layoutManager
        val adapter = SugarAdapter.Builder.with(items)
            .add(SettingsDataHolder::class.java) {
                it.setDelegate(object : SettingsDataHolder.Delegate {
                    override fun onBtnClick(dataDetail: SettingsDataDetail) {
                        if (dataDetail.title == getString(R.string.logout)) {
                            showLogoutDialog()
                        } else {
                            JumpManager.jump(dataDetail.jump)
                        }
                    }
                })
            }.build()
        view!!.findViewById<RecyclerView>(R.id.rv_list_date).adapter = adapter
        // The adapter is new and has just been attached, so this call only asks for a full bind of
        // its items.
        adapter.notifyDataSetChanged()
    }

    /**
     * Removes only the first row titled as logout. The labelled return leaves forEach straight
     * after remove, so the iterator never advances over the changed list, which would throw
     * ConcurrentModificationException.
     */
    private fun MutableList<SettingsDataDetail>.filterLogoutData(): List<SettingsDataDetail> {
        run breaking@ {
            forEach{
                if (it.title == getString(R.string.logout)) {
                    remove(it)
                    return@breaking
                }
            }
        }
        // The result is a read-only copy of the filtered list.
        return this.toList()
    }

    private fun createServiceItems(serviceData: List<ServiceDetail>) {
        // The old rows are cleared first, so repeated emissions replace the service strip instead
        // of appending to it.
        view!!.findViewById<LinearLayout>(R.id.layout_service).removeAllViews()
        serviceData.forEach { detail ->
            val serviceItem = LayoutInflater.from(context).inflate(R.layout.setttings_service_item,view!!.findViewById<LinearLayout>(R.id.layout_service),false)
            serviceItem.findViewById<TextView>(R.id.tv_service_title).text = detail.title
            serviceItem.findViewById<TextView>(R.id.tv_service_title).setTextColor(parseColorK(detail.titleColor))
            // The red dot shows only when redPoint equals "1"; any other value hides it.
            serviceItem.findViewById<View>(R.id.view_red_point).isVisible = detail.redPoint.equals("1")
            serviceItem.findViewById<SimpleDraweeView>(R.id.sd_service_icon).setImageURI(detail.icon)
            view!!.findViewById<LinearLayout>(R.id.layout_service).addView(serviceItem)
            // Hiding the dot after a tap is local only, so the next rebuild shows it again if the
            // data still sends "1".
            serviceItem.setOnClickListener {
                JumpManager.jump(detail.jump)
                serviceItem.findViewById<View>(R.id.view_red_point).isVisible = false
            }
        }
    }
    
    /**
     * The positive button logs out, removes WebView cookies, clears ParamUtils and then reloads,
     * so the new person info is fetched after the session state is cleared and the header can
     * redraw as logged out. The negative button only dismisses.
     */
    private fun showLogoutDialog() {
        NormalDialog.Builder(context!!)
            .setTitle(R.string.logout)
            .setMessage(R.string.logout_tip)
            .setPositiveButton(R.string.exit) { d, _ ->
                AppService.loginService.loginOut()
                WebViewManager.removeCookie()
                ParamUtils.clearParams()
                mViewModel.getPersonInfo()
                d.dismiss()
            }
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .show()
    }
}

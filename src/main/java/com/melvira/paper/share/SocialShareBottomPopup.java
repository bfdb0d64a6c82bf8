/*
 * Shows a bottom-anchored share sheet that lists share targets in a four-column grid, or skips the
 * sheet and shares at once when only one target is given. makeContentView() reads the list that
 * show() stores, so that list must be set before the content view is built. Both paths, a grid tap
 * and the single-target shortcut, end in shareToSinglePlatform(). That method builds the share
 * method, hands it to the owning activity and then starts it.
 */
package com.melvira.paper.share;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import com.melvira.paper.share.model.ShareInfoBean;
import com.melvira.paper.update.BottomPopup;

import java.util.ArrayList;

public class SocialShareBottomPopup extends BottomPopup<View> implements View.OnClickListener {

    private static final String TAG = "SocialShareBottomPopup";
    private SocialShareActivity mShareActivity;
    private ShareProgressManager mShareProgressManager;
    private SocialShareGridAdapter mShareAdapter;
    /**
     * Targets shown in the grid. It is assigned only by show(), after the list was checked to hold
     * at least two entries.
     */
    private ArrayList<ShareInfoBean> mShareInfoBeans;

    public SocialShareBottomPopup(SocialShareActivity socialShareActivity) {
        super(socialShareActivity);
        setGravity(Gravity.BOTTOM);
        setAnimationStyle(R.style.Animation_SharePopup);
        mShareActivity = socialShareActivity;
        mShareProgressManager = socialShareActivity.getmShareProgressManager();
    }

    @Override
    protected View makeContentView() {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.n_view_share_popup, null);
        RecyclerView recyclerView = inflate.findViewById(R.id.share_gridview);
        recyclerView.setHasFixedSize(true);
        mShareAdapter = new SocialShareGridAdapter(activity);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        // 当集合数据小于4的时候，4个单位按数据个数等分
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Spreads the four spans evenly when there are fewer than four targets, using
                // integer division. With 2 targets each cell gets 4 / 2 = 2 spans, and with 3
                // targets each gets 4 / 3 = 1 span. With 5 targets every cell takes 1 span. show()
                // only stores lists that had two or more entries, so the divisor is not zero
                // there.
                return (mShareInfoBeans.size() < 4 && position < 4) ? 4 / mShareInfoBeans.size() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        mShareAdapter.setOnViewClick(new SocialShareGridAdapter.OnViewClick() {

            @Override
            public void onClick(int position) {
                // The adapter reports the tapped cell's adapter position, which indexes the same
                // list passed to setData() below.
                ShareInfoBean infoBean = mShareInfoBeans.get(position);
                shareToSinglePlatform(infoBean);
            }
        });
        mShareAdapter.setData(mShareInfoBeans);
        recyclerView.setAdapter(mShareAdapter);
        return inflate;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 数据分享
     *
     * @param arrayList list数据源
     */
    public void show(ArrayList<ShareInfoBean> arrayList) {
        // Null or empty input does nothing, and the popup stays hidden.
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }
        // 如果当前的集合只有一个数据源的时候，不弹出popup窗口直接分享
        if (arrayList.size() == 1) {
            ShareInfoBean infoBean = arrayList.get(0);
            shareToSinglePlatform(infoBean);
            return;
        }
        // Must be set before the content view is built, since makeContentView() reads it for span
        // sizes, adapter data and tap handling.
        mShareInfoBeans = arrayList;
        super.show();
    }

    /**
     * 分享到单个平台
     * @param infoBean 分享数据
     */
    private void shareToSinglePlatform(ShareInfoBean infoBean) {
        if (infoBean == null) return;
        // Two target keys are renamed before the factory sees them: "wxgroup" becomes "group" and
        // "weixin" becomes "wechat". Every other key passes through unchanged. A null infoBean has
        // already returned early.
        String shareTo = infoBean.getShareto();
        if ("wxgroup".equals(shareTo)) {
            shareTo = "group";
        } else if ("weixin".equals(shareTo)) {
            shareTo = "wechat";
        }
        ShareBase shareMethod = ShareBase.createShareInstance(mShareActivity, infoBean, shareTo, mShareActivity.getmShareProgressManager());
        // The activity receives the share method before shareTo() starts it, so it already holds
        // the current method while sharing runs.
        mShareActivity.setmShareMethod(shareMethod);
        shareMethod.shareTo();
    }
}

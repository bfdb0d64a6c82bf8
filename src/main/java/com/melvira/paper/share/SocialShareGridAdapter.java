/*
 * Binds share targets to grid cells, each showing an icon and a label, and reports taps by
 * position to a listener set by the owner. The label is the target's own icon title or, when that
 * is empty, a fixed default chosen by the target key. For app-based targets, each bind asks the
 * package manager whether the matching app package is present and picks the placeholder icon from
 * the answer. The icon URL is then loaded over that placeholder. setData() replaces the list and
 * refreshes the whole grid.
 */
package com.melvira.paper.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melvira.paper.R;
import com.melvira.paper.common.UriUtil;
import com.melvira.paper.share.model.ShareInfoBean;

import java.util.ArrayList;

class SocialShareGridAdapter extends RecyclerView.Adapter<SocialShareGridAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    SocialShareGridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /** 分享的数据源 **/
    private ArrayList<ShareInfoBean> mData;
    /**
     * Keeps the caller's list by reference and redraws every cell. Passing null empties the grid,
     * because getItemCount() then returns 0.
     */
    public void setData(ArrayList<ShareInfoBean> arrayList) {
        mData = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.n_share_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setViewData(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size(): 0;
    }

    private OnViewClick mOnViewClick;
    /**
     * Receives the tapped cell's adapter position. SocialShareBottomPopup uses that position as an
     * index into its own target list.
     */
    interface OnViewClick{
        void onClick(int position);
    }

    void setOnViewClick(OnViewClick onViewClick) {
        mOnViewClick = onViewClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        SimpleDraweeView iv;
        TextView tv;
        ViewHolder(View itemView) {
            super(itemView);
            // The whole cell is the tap target, not just the icon or the label.
            itemView.setOnClickListener(this);
            iv = itemView.findViewById(R.id.app_icon);
            tv = itemView.findViewById(R.id.share_to_timeLine_text);
        }

        void setViewData(int position) {
            // The hierarchy holds the placeholder drawable, so setting it here changes what shows
            // before, or instead of, the URL image.
            GenericDraweeHierarchy hierarchy = iv.getHierarchy();
            // Stays empty when the target key matches none of the branches below, which leaves the
            // label blank.
            String text = "";
            if (mData != null) {
                ShareInfoBean infoBean = mData.get(position);
                // Only this branch switches to the disabled icon URL when the app is missing. The
                // other app branches keep the normal icon URL and change only the placeholder.
                if ("qq".equals(infoBean.getShareto())) {
                    text = getTitle(infoBean.getIconTitle(), "QQ群");
                    if (checkApkExist(mContext, "com.tencent.mobileqq")) {
                        hierarchy.setPlaceholderImage(R.drawable.ic_share_qq);
                        iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                    } else {
                        //没安装
                        hierarchy.setPlaceholderImage(R.drawable.share_qqgroup_uninstall_icon);
                        iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl_disable()));
                    }
                } else if ("qzone".equals(infoBean.getShareto())) {
                    text = getTitle(infoBean.getIconTitle(), "QQ空间");
                    if (checkApkExist(mContext, "com.tencent.mobileqq")) {
                        hierarchy.setPlaceholderImage(R.drawable.share_qzone_normal_icon);
                        iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                    } else {
                        hierarchy.setPlaceholderImage(R.drawable.share_qzone_uninstall_icon);
                        iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                    }
                } else if ("wxgroup".equals(infoBean.getShareto())) {
                    text = getTitle(infoBean.getIconTitle(), "朋友圈");
                    if (checkApkExist(mContext, "com.tencent.mm")) {
                        hierarchy.setPlaceholderImage(R.drawable.share_timeline_normal_icon);
                        iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                    } else {
                        hierarchy.setPlaceholderImage(R.drawable.share_timeline_uninstall_icon);
                        iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                    }
                } else if ("weixin".equals(infoBean.getShareto()) || "wechat".equals(infoBean.getShareto())) {
                    // Both "weixin" and "wechat" keys land here. The type field then splits
                    // mini-program shares from ordinary ones, using the same value as
                    // ShareInfoBean.TYPE_MINI_PROGRAM.
                    if ("miniprogram".equals(infoBean.getType())) {
                        text = getTitle(infoBean.getIconTitle(), "小程序");
                        if (checkApkExist(mContext, "com.tencent.mm")) {
                            hierarchy.setPlaceholderImage(R.drawable.share_wxprogram_normal_icon);
                            iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                        } else {
                            hierarchy.setPlaceholderImage(R.drawable.share_wxprogram_uninstall_icon);
                            iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                        }
                    } else {
                        text = getTitle(infoBean.getIconTitle(), "微信群");
                        if (checkApkExist(mContext, "com.tencent.mm")) {
                            hierarchy.setPlaceholderImage(R.drawable.ic_share_wx);
                            iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                        } else {
                            hierarchy.setPlaceholderImage(R.drawable.share_wxgroup_uninstall_group);
                            iv.setImageURI(UriUtil.parseUri(infoBean.getIconUrl()));
                        }
                    }
                } else if ("email".equals(infoBean.getShareto())) {
                    // Email and file download need no app check and set no image URI, so only the
                    // placeholder shows.
                    hierarchy.setPlaceholderImage(R.drawable.ic_share_email);
                    text = getTitle(infoBean.getIconTitle(), "发送邮箱");
                } else if ("file_download".equals(infoBean.getShareto())) {
                    text = getTitle(infoBean.getIconTitle(), "下载文档");
                    hierarchy.setPlaceholderImage(R.drawable.ic_share_download);
                }
                tv.setText(text);
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnViewClick != null) {
                // getAdapterPosition() gives the holder's current position in the adapter rather
                // than the position it was bound with.
                mOnViewClick.onClick(getAdapterPosition());
            }
        }

        /**
         * A null or empty iconTitle falls back to the default. For example, ("", "X") returns "X",
         * while ("Y", "X") returns "Y".
         */
        private String getTitle(String iconTitle, String defaultTitle) {
            if (!TextUtils.isEmpty(iconTitle)) {
                return iconTitle;
            }
            return defaultTitle;
        }

        /**
         * Returns true when the package manager finds the package and false when the lookup throws
         * NameNotFoundException. The GET_UNINSTALLED_PACKAGES flag widens the lookup to apps that
         * were uninstalled with their data kept, and those also count as present. An empty package
         * name returns false without any lookup.
         */
        private boolean checkApkExist(Context context, String packageName) {
            if (TextUtils.isEmpty(packageName))
                return false;
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            } catch (PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            return applicationInfo != null;
        }
    }
}

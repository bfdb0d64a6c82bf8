/*
 * Shows banner images from a list of URLs in an endless loop, loading each one with Glide into a
 * rounded card half the screen wide.
 */
package com.melvira.paper.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import app.util.AppNavigator;
import app.ui.widget.RoundedCornersTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class HomeBannerAdapter extends BaseRecyclerViewAdapter<String, HomeBannerAdapter.ViewHolder>{

    @Override
    public void bindItem(ViewHolder holder, int position) {
        final ImageView bannerImageView = holder.itemView.findViewById(R.id.bannerImageView);
        // Positions wrap onto the list: with 3 URLs, position 7 shows index 7 % 3 = 1.
        final String bannerUrl = getItems().get(position % getItems().size());
        final RequestBuilder<Drawable> requestBuilder = Glide.with(bannerImageView.getContext()).load(bannerUrl);
        // Starts from the shared requestOptions and switches in the banner placeholder and a
        // corner transform of radius 15.
        requestBuilder.apply(requestOptions.placeholder(R.mipmap.ic_banner_default).transform(new RoundedCornersTransform(15)));
        requestBuilder.into(bannerImageView);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_banner;
    }

    // Effectively endless so the banner can loop; no rows while there are no banners
    @Override
    public int getItemCount() {
        return getItems() == null || getItems().isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each card is half the screen width minus 30 dp; on a screen 1080 px wide where
            // dpToPx(30) returns 90, the width is 540 − 90 = 450 px.
            layoutParams.width = itemView.getResources().getDisplayMetrics().widthPixels / 2 - AppNavigator.dpToPx(30.0F);
            itemView.setLayoutParams(layoutParams);
            bannerImageView = itemView.findViewById(R.id.bannerImageView);
        }
    }
}

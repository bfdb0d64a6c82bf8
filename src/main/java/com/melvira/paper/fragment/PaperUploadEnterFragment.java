/*
 * Lets the user choose between two upload paths with a pair of radio buttons and starts the chosen
 * one. The choice lives in uploadType, 0 for the direct option and 1 for text, seeded from the
 * constructor and then updated from directRadio. The phone button passes that field to the
 * PaperUploadActivity host, while the text button reads the radios directly through
 * getSelectedType.
 */
package com.melvira.paper.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.util.AppNavigator;

import com.melvira.paper.R;
import com.melvira.paper.activity.PaperUploadActivity;
import com.melvira.paper.activity.TextCheckActivity;

public class PaperUploadEnterFragment extends BaseFragment {
    public RadioButton directRadio;
    public RadioButton textRadio;
    public ImageView previewImage;
    public int uploadType;

    public PaperUploadEnterFragment() {}

    @Override
    public int getLayoutId() {
        return R.layout.fragment_paper_upload_enter;
    }

    @Override
    public void initView() {
        previewImage = rootView.findViewById(R.id.iv_upload_preview);
        directRadio = rootView.findViewById(R.id.rb_direct);
        textRadio = rootView.findViewById(R.id.rb_text);
        if (uploadType == 0) {
            directRadio.setChecked(true);
        } else {
            textRadio.setChecked(true);
        }

        android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
        layoutParams.width = AppNavigator.getScreenWidth();
        // The preview spans the screen at a 750:3798 ratio; a 1080 px screen gives 1080 * 3798 /
        // 750 = 5469 px high after integer division.
        layoutParams.height = layoutParams.width * 3798 / 750;
        previewImage.setLayoutParams(layoutParams);

        rootView.findViewById(R.id.btn_use_phone).setOnClickListener(v -> ((PaperUploadActivity)getActivity()).startFileDirectoryActivity(uploadType));
        rootView.findViewById(R.id.btn_use_text).setOnClickListener(v -> TextCheckActivity.startUp(getActivity(), getSelectedType()));
        // Set after the initial check, so that check leaves uploadType as given; from then on it
        // is 0 while directRadio is checked and 1 once it is cleared.
        directRadio.setOnCheckedChangeListener((buttonView, isChecked) -> uploadType = isChecked ? 0 : 1);
    }

    public int getSelectedType() {
        return directRadio.isChecked() ? 0 : 1;
    }

    /**
     * The type is kept only in the field, not in arguments; the no-argument constructor leaves it
     * at 0.
     */
    public PaperUploadEnterFragment(int uploadType) {
        this.uploadType = uploadType;
    }
}

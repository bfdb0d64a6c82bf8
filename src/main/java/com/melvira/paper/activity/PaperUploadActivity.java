/*
 * Runs the paper-upload flow in one container, swapping fragments for the entry, file-selection
 * and success steps. startUp opens the login screen instead when the session has no login model.
 * initView reads the check type and, when a FILE_PATH extra is present, starts at the select step
 * instead of the entry step. Later steps come from PaperUploadStepEvent on the main thread. The
 * checkType field is copied into fragment arguments at creation, and startFileDirectoryActivity
 * overwrites it before the storage-permission check, while PaySucceedEvent closes the screen.
 */
package com.melvira.paper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.annimon.stream.Optional;
import app.session.SessionStore;
import app.util.DeviceInfo;
import app.util.FileUtils;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.PaperUploadStepEvent;
import com.melvira.paper.event.PaySucceedEvent;
import com.melvira.paper.fragment.PaperUploadEnterFragment;
import com.melvira.paper.fragment.PaperUploadSelectFragment;
import com.melvira.paper.fragment.PaperUploadSucceedFragment;
import com.melvira.paper.model.FileModel;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上传论文Activity
 */
public class PaperUploadActivity extends BaseActivity {

    /**
     * Starts as the "TYPE" extra (0 when absent) and can be replaced by setType or
     * startFileDirectoryActivity; enter and select fragments get the value it holds when they are
     * built, so a later change does not reach a fragment already shown.
     */
    public int checkType;

    public static void startUp(Context context, int type) {
        // isEmpty is true exactly when getLoginModel returns null; then only the login screen
        // opens and the requested type is dropped.
        boolean needLogin = Optional.ofNullable(SessionStore.instance.getLoginModel()).isEmpty();
        if (needLogin) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(context, PaperUploadActivity.class);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    public final void showSelectFragment(FileModel fileModel) {
        Fragment fragment = new PaperUploadSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FILE_MODEL", fileModel);
        bundle.putInt("PAPER_CHECK_TYPE", checkType);
        fragment.setArguments(bundle);
        // The fragment and its arguments are built now, so checkType is captured at call time;
        // only the replace waits 300 ms on headView's queue.
        headView.postDelayed(() -> {
            replaceFragment(R.id.container, fragment);
        }, 300);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_paper_upload;
    }

    @Override
    public void initView() {
        checkType = getIntent().getIntExtra("TYPE", 0);
        String filePath = getIntent().getStringExtra("FILE_PATH");
        headView.getTitleView().setText(R.string.text_upload_paper_detect);
        if (filePath == null) {
            // 顺序：1
            showEnterFragment();
        } else {
            File file = new File(filePath);
            FileModel fileModel = new FileModel(file, FileUtils.getFileSizeText(file), FileUtils.formatModifiedTime(file));
            // 顺序：2
            showSelectFragment(fileModel);
        }
    }

    public final void showEnterFragment() {
        replaceFragment(R.id.container, new PaperUploadEnterFragment(checkType));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == DeviceInfo.REQUEST_CODE_STORAGE) {
            // Only the storage request code is handled; the first two results must both be granted
            // to open the file directory, otherwise a toast asks for the permission and the screen
            // stays.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(PaperUploadActivity.this, FileDirectoryActivity.class));
            } else {
                ToastUtil.show(getString(R.string.please_grant_permission));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paperUploadStepEvent(PaperUploadStepEvent event) {
        // The step number picks which fragment replaces the container; any value other than 1, 2
        // or 3 leaves the screen as it is.
        switch (event.step) {
            case 1:
                // 顺序：1
                showEnterFragment();
                break;
            case 2:
                // 顺序：2
                showSelectFragment(event.fileModel);
                break;
            case 3:
                // 顺序：3
                showSucceedFragment(event);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        // Any payment success closes this screen, taking the upload flow off the back stack.
        finish();
    }

    public void setType(int type) {
        this.checkType = type;
    }

    /**
     * The type is stored first so fragments built later use it; without storage permission, the
     * grant arrives in onRequestPermissionsResult, which opens the same directory screen.
     */
    public void startFileDirectoryActivity(int type) {
        this.checkType = type;
        if (DeviceInfo.hasStoragePermission(this)) {
            startActivity(new Intent(PaperUploadActivity.this, FileDirectoryActivity.class));
        } else {
            DeviceInfo.requestStoragePermission(this);
        }
    }

    /**
     * Unlike the other steps, the check type comes from the event's paperCheckType rather than the
     * checkType field, and the replace runs at once with no delay.
     */
    public final void showSucceedFragment(PaperUploadStepEvent event) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("FILE_MODEL", event.fileModel);
        bundle.putSerializable("FILE_UPLOAD_MODEL", event.fileUploadModel);
        bundle.putInt("PAPER_CHECK_TYPE", event.paperCheckType);
        PaperUploadSucceedFragment fragment = new PaperUploadSucceedFragment();
        fragment.setArguments(bundle);
        replaceFragment(R.id.container, fragment);
    }
}

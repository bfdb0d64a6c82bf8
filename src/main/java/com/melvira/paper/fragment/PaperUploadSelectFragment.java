/*
 * First step of the upload flow. It shows the chosen file's name and the radio choice passed in
 * the arguments, then uploads the file for the logged-in session. Upload progress is written into
 * the loading message. A response with code 10000 becomes a PaperUploadStepEvent with step 3,
 * carrying the file, the parsed upload reply and the current radio choice. Cancel posts step 1
 * instead.
 */
package com.melvira.paper.fragment;

import android.widget.RadioButton;
import android.widget.TextView;

import app.net.DataResultCallback;
import app.net.HttpClient;
import app.session.SessionStore;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.melvira.paper.R;
import com.melvira.paper.event.PaperUploadStepEvent;
import com.melvira.paper.model.FileModel;
import com.melvira.paper.model.FileUploadModel;
import com.melvira.paper.net.DataResult;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件上传页
 */
public class PaperUploadSelectFragment extends BaseFragment {

    public FileModel fileModel;
    public TextView fileNameView;
    public RadioButton paperCheckRadio;
    public RadioButton reduceCheckRadio;

    @Override
    public int getLayoutId() {
        return R.layout.paper_upload_select_layout;
    }

    @Override
    public void initView() {

        // A missing PAPER_CHECK_TYPE reads as Bundle's default of 0, so it selects
        // paperCheckRadio.
        fileModel = (FileModel) getArguments().getSerializable("FILE_MODEL");
        int paperCheckType = getArguments().getInt("PAPER_CHECK_TYPE");

        fileNameView = rootView.findViewById(R.id.fileNameView);

        paperCheckRadio = rootView.findViewById(R.id.paperCheckRadio);
        reduceCheckRadio = rootView.findViewById(R.id.reduceCheckRadio);

        if(paperCheckType == 0){
            paperCheckRadio.setChecked(true);
        }else{
            reduceCheckRadio.setChecked(true);
        }

        //set file name
        String[] pathArr = fileModel.file.getAbsolutePath().split("/");
        // Keeps the last segment of the absolute path split on '/', for example
        // /sdcard/Download/thesis.docx gives thesis.docx.
        fileNameView.setText(pathArr[pathArr.length - 1]);

        rootView.findViewById(R.id.cancelTxt).setOnClickListener(v -> {
            EventBus.getDefault().post(new PaperUploadStepEvent(1));
        });
        rootView.findViewById(R.id.nextStepBtn).setOnClickListener(v -> {
            uploadFile();
        });

    }

    public final void uploadFile(){
        // Without a login model there is no PPU for the URL, so the upload is skipped silently
        // with no message shown.
        if(SessionStore.instance.getLoginModel() == null){
            return;
        }

        LoadingHelper.showLoadingWithMessage(getActivity(),"正在上传中...");

        String url = "https://api.service.example/paper/upload?PPU=" + SessionStore.instance.getLoginModel().ppu;

        HttpClient.uploadFile(this, url, this.fileModel.file, new DataResultCallback() {
            @Override
            public void onSuccess(DataResult dataResult) {
                handleUploadResult(dataResult);
            }

            @Override
            public void onProgress(int progress) {
                LoadingHelper.updateLoadingMessage("已上传: " + progress + "%");
            }
        });

    }

    public final void handleUploadResult(DataResult dataResult){
        if(dataResult.code == 10000){
            ToastUtil.show("上传成功");
            FileUploadModel fileUploadModel = JSON.parseObject(dataResult.data, FileUploadModel.class);

            PaperUploadStepEvent event = new PaperUploadStepEvent();
            event.step = 3;
            event.fileModel = fileModel;

            event.fileUploadModel = fileUploadModel;
            // Read from the radio when the reply arrives, so a change the user made after initView
            // is what step 3 receives.
            event.paperCheckType = paperCheckRadio.isChecked() ? 0 : 1;

            EventBus.getDefault().post(event);
        }else{
            ToastUtil.show(dataResult.msg);
        }
    }

}

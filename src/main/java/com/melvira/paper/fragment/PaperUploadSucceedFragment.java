/*
 * Second step of the upload flow. It shows the uploaded file, prefills the title from the upload
 * reply and waits for a title and an author. Next submits to the check endpoint when
 * paperCheckRadio is checked and to the reduce endpoint otherwise, and both use the parameters
 * from collectSubmitParams. A reply whose order is already payed opens PaySucceedActivity.
 * Otherwise the check path opens PayActivity and the reduce path opens SmartReduceActivity. Cancel
 * clears both fields and posts step 1.
 */
package com.melvira.paper.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.activity.PayActivity;
import com.melvira.paper.activity.PaySucceedActivity;
import com.melvira.paper.activity.SmartReduceActivity;
import com.melvira.paper.event.PaperUploadStepEvent;
import com.melvira.paper.model.CheckRepeatModel;
import com.melvira.paper.model.FileModel;
import com.melvira.paper.model.FileUploadModel;
import com.melvira.paper.model.ReduceRepeatModel;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传页
 */
public class PaperUploadSucceedFragment extends BaseFragment {

    public FileModel fileModel;
    public FileUploadModel uploadModel;

    public TextView fileNameView;
    public RadioButton paperCheckRadio;
    public RadioButton reduceCheckRadio;
    public EditText titleEdit;
    public EditText authorEdit;

    @Override
    public int getLayoutId() {
        return R.layout.paper_upload_succeed_layout;
    }

    @Override
    public void initView() {

        fileModel = (FileModel) getArguments().getSerializable("FILE_MODEL");
        // uploadModel supplies both the initial title and the fileId that collectSubmitParams
        // later sends.
        uploadModel = (FileUploadModel) getArguments().getSerializable("FILE_UPLOAD_MODEL");
        int paperCheckType = getArguments().getInt("PAPER_CHECK_TYPE");

        fileNameView = rootView.findViewById(R.id.fileNameView);

        paperCheckRadio = rootView.findViewById(R.id.paperCheckRadio);
        reduceCheckRadio = rootView.findViewById(R.id.reduceCheckRadio);
        titleEdit = rootView.findViewById(R.id.titleEdit);
        authorEdit = rootView.findViewById(R.id.authorEdit);

        // Any PAPER_CHECK_TYPE other than 0 checks reduceCheckRadio.
        if(paperCheckType == 0){
            paperCheckRadio.setChecked(true);
        }else{
            reduceCheckRadio.setChecked(true);
        }

        //set file name
        String[] pathArr = this.fileModel.file.getAbsolutePath().split("/");
        String fileName = pathArr[pathArr.length - 1];

        fileNameView.setText(fileName);
        titleEdit.setText(uploadModel.title);
        // Author always starts empty, so collectSubmitParams rejects the first submit until the
        // user types one.
        authorEdit.setText("");

        //btn
        rootView.findViewById(R.id.cancelTxt).setOnClickListener(v -> {
            titleEdit.setText("");
            authorEdit.setText("");

            EventBus.getDefault().post(new PaperUploadStepEvent(1));
        });
        rootView.findViewById(R.id.nextStepBtn).setOnClickListener(v -> {
            // The radio state at click time picks the endpoint, not the PAPER_CHECK_TYPE argument.
            if(paperCheckRadio.isChecked()){
                //查重
                submitPaperForPayment();
            }else{
                //论文降重
                submitPaperForReduce();
            }
        });

    }

    /**
     * Returns null after a toast when the trimmed title or author is empty; for example, an author
     * of three spaces trims to an empty string and is rejected, and callers stop on null.
     * Otherwise it returns title, author, an always-empty content and the uploaded fileId.
     */
    public final Map<String,String> collectSubmitParams(){
        String titleStr = titleEdit.getText().toString().trim();
        String authorStr = authorEdit.getText().toString().trim();

        if(TextUtils.isEmpty(titleStr)){
            ToastUtil.show("论文标题不能为空");
            return null;
        }
        if(TextUtils.isEmpty(authorStr)){
            ToastUtil.show("作者不能为空");
            return null;
        }

        // An initial capacity of 10 for four entries means the map never has to resize.
        Map<String,String> params = new HashMap<>(10);
        params.put("title",titleStr);
        params.put("author",authorStr);
        params.put("content","");
        params.put("fileId",uploadModel.fileId);

        return params;
    }

    /**
     * 查重 - 提交论文
     */
    public final void submitPaperForPayment(){
        Map<String,String> parameters = collectSubmitParams();
        if(parameters == null){
            return;
        }

        String url = "https://api.service.example/paper/submitTask";
        HttpClient.postForm(this, url, parameters, new ResultCallback<CheckRepeatModel>() {
            @Override
            public void success(String message, CheckRepeatModel checkRepeatModel) {
                // When payed is true, payment is skipped: PaySucceedActivity gets COUPON_PAY true
                // and a TYPE read from the radio, which is 0 here unless it changed since the
                // click.
                if(checkRepeatModel.payed){
                    //是否使用了优惠券
                    Intent intent = new Intent(getActivity(), PaySucceedActivity.class);
                    intent.putExtra("COUPON_PAY", true);
                    intent.putExtra("TYPE", paperCheckRadio.isChecked() ? 0 : 1);
                    intent.putExtra("ORDER_ID", checkRepeatModel.orderId);
                    startActivity(intent);
                }else{
                    //try to pay
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    intent.putExtra("ORDER_ID", checkRepeatModel.orderId);
                    intent.putExtra("PAY_PRICE", checkRepeatModel.payAmount);
                    intent.putExtra("REAL_PRICE", checkRepeatModel.costAmount);
                    intent.putExtra("productName", checkRepeatModel.productName);
                    intent.putExtra("TYPE", checkRepeatModel.type);
                    startActivity(intent);
                }
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });

        // Reached only after validation passes; an empty title or author returns earlier with a
        // toast and no loading indicator.
        LoadingHelper.showLoading(getActivity());
    }

    /**
     * 降重 - 提交论文
     */
    public final void submitPaperForReduce(){
        Map<String,String> parameters = collectSubmitParams();
        if(parameters == null){
            return;
        }

        String url = "https://api.service.example/reduce/submitReduce";
        HttpClient.postForm(this, url, parameters, new ResultCallback<ReduceRepeatModel>() {

            @Override
            public void success(String message, ReduceRepeatModel repeatModel) {
                // The reduce reply nests its order in orderInfo; a null one is reported with the
                // generic request_fail string, and no screen opens.
                CheckRepeatModel checkRepeatModel = repeatModel.orderInfo;
                if(checkRepeatModel == null){
                    ToastUtil.show(getString(R.string.request_fail));
                    return;
                }
                if(checkRepeatModel.payed){
                    //是否使用了优惠券
                    Intent intent = new Intent(getActivity(), PaySucceedActivity.class);
                    intent.putExtra("COUPON_PAY", true);
                    // Same as the check path, except that TYPE from the radio is 1 here unless it
                    // changed since the click.
                    intent.putExtra("TYPE", paperCheckRadio.isChecked() ? 0 : 1);
                    intent.putExtra("ORDER_ID", repeatModel.orderInfo.orderId);
                    startActivity(intent);
                }else{
                    // Unpaid reduce orders pass the whole ReduceRepeatModel as a Serializable
                    // extra rather than individual price fields.
                    Intent intent = new Intent(getActivity(), SmartReduceActivity.class);
                    intent.putExtra("REDUCE_REPEAT_MODEL", repeatModel);
                    startActivity(intent);
                }
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }

        });

        LoadingHelper.showLoading(getActivity());
    }

}

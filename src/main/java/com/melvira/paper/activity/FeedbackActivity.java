/*
 * Feedback form with a content field and a contact field that share one text watcher. Each edit
 * refreshes the character counter and enables submit only when both trimmed fields are non-empty.
 * Submitting posts both trimmed values and shows a loading indicator. On success it shows a toast
 * and closes the screen; on failure it shows the server message and keeps the inputs.
 */
package com.melvira.paper.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    public EditText contentInput;
    public TextView countText;
    public EditText contactInput;
    public Button submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    public void initView() {
        headView.getTitleView().setText(R.string.feedback);
        contentInput = findViewById(R.id.editContent);
        countText = findViewById(R.id.textCount);
        contactInput = findViewById(R.id.editContact);
        submitButton = findViewById(R.id.buttonSubmit);
        // One watcher serves both fields, so editing either one re-checks the counter and the
        // button.
        contentInput.addTextChangedListener(textWatcher);
        contactInput.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(v -> submitFeedback());
    }

    public final void updateSubmitState() {
        String contentText = contentInput.getText().toString().trim();
        // Counts trimmed characters, so " abc " shows "3/200". The counter only displays the
        // number, and nothing in this method stops input past 200.
        countText.setText(contentText.length() + "/200");
        String contactText = contactInput.getText().toString().trim();
        // Both trimmed fields must be non-empty; a blank contact keeps the button disabled even
        // when there is content.
        submitButton.setEnabled(!TextUtils.isEmpty(contentText) && !TextUtils.isEmpty(contactText));
    }

    public final void submitFeedback() {
        Map<String, String> params = new HashMap<>(10);
        params.put("content", contentInput.getText().toString().trim());
        params.put("contact", contactInput.getText().toString().trim());
        HttpClient.postForm(this, "https://api.app.example/user/feedback", params, new ResultCallback<String>() {
            @Override
            public void success(String message, String data) {
                ToastUtil.show("反馈成功");
                // Closing the screen here means the inputs are discarded only after a successful
                // submit.
                finish();
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });
        LoadingHelper.showLoading(this);
    }

    public TextWatcher textWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };
}

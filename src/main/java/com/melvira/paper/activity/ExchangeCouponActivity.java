/*
 * Coupon-exchange form. The submit button is enabled only while the trimmed card text is
 * non-empty. Submitting posts that text to the exchange endpoint and shows a loading indicator. On
 * success it shows the server message and clears the field; on failure it shows the error message.
 */
package com.melvira.paper.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;

import java.util.HashMap;
import java.util.Map;

public class ExchangeCouponActivity extends BaseActivity {
    public EditText cardInput;
    public Button submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_coupon;
    }

    @Override
    public void initView() {
        headView.getTitleView().setText(R.string.exchange_coupon);
        cardInput = findViewById(R.id.editCard);
        submitButton = findViewById(R.id.buttonSubmit);
        cardInput.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(v -> submitExchange());
    }

    public final void updateSubmitState() {
        String cardText = cardInput.getText().toString().trim();
        // Whitespace-only input such as "  " trims to empty and keeps the button disabled.
        submitButton.setEnabled(!TextUtils.isEmpty(cardText));
    }

    public final void submitExchange() {
        Map<String, String> params = new HashMap<>(10);
        params.put("card", cardInput.getText().toString().trim());
        HttpClient.postForm(this, "https://api.app.example/user/exchange", params, new ResultCallback<String>() {
            @Override
            public void success(String message, String data) {
                ToastUtil.show(message);
                // Clearing the field fires the text watcher, which disables the button again until
                // new text is typed.
                cardInput.setText("");
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });
        LoadingHelper.showLoading(this);
    }

    /**
     * As a field initialiser it already exists when initView attaches it during onCreate.
     */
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

/*
 * Clickable text span for the agreement links. Type 0 opens the user agreement and type 1 the
 * privacy page, each in a web view titled from string resources. The link is drawn blue, with no
 * underline and no shadow.
 */
package app.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.AppNavigator;

import com.melvira.paper.R;

public class AgreementSpan extends ClickableSpan {

    public Context context;
    public int type;

    public AgreementSpan(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(@NonNull View view) {
        view.setBackgroundColor(context.getResources().getColor(R.color.ColorTransparent));
        // Any other type only clears the background and opens nothing.
        if (type == 0)
            AppNavigator.openWebView(context.getString(R.string.userAgreement), "http://docs.example/service.html");
        if (type == 1)
            AppNavigator.openWebView(context.getString(R.string.privacyAgreement), "http://docs.example/privacy.html");
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The call to super applies the default link colour and underline first, so the three
        // calls below override them.
        super.updateDrawState(ds);

        // 设置颜色
        ds.setColor(context.getResources().getColor(R.color.FontColorBlue));
        // 去掉下划线
        ds.setUnderlineText(false);
        // 清除阴影
        ds.clearShadowLayer();
    }

}

/*
 * Dialog in the bottom_dialog style that, when given a View, pins its window to the bottom of the
 * screen. The window spans the full display width, is as tall as the view's natural height, and is
 * drawn at 90% opacity.
 */
package app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.melvira.paper.R;

public class BottomDialog extends Dialog {

    public BottomDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);

        // Only the View overload applies this sizing; setContentView with a layout id keeps the
        // default window size.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        wlp.y = 0;
        wlp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Measuring unconstrained gives the content's own height rather than a height limited by
        // the window.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        wlp.height = view.getMeasuredHeight();
        wlp.alpha = 0.9f;
        window.setAttributes(wlp);
    }
}

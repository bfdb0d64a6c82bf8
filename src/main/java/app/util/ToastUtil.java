package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melvira.paper.PaperApplication;

/**
 * Short toasts on the application context; a call from a worker thread is shown from the main
 * thread.
 */
public class ToastUtil {

    public static void show(String message) {
        showToast(PaperApplication.getInstance(), message);
    }

    public static void showToast(String message) {
        showToast(PaperApplication.getInstance(), message);
    }

    public static void showToast(Context context, String message) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
        }
    }
}

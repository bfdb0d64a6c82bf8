package com.melvira.paper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.PaperServer;

/**
 * The host's part of running the program under Robolectric, as a phone would do it: it starts the
 * activities the program asks for (launch modes included), brings back the one below when the top
 * one finishes, lets time pass on the main looper, and lets a user tap, type, press back, read the
 * screen and take a screenshot. Shared by the tests and the start command (AppRunner).
 */
public class AppHost {
    private static PaperServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<String> externalIntents = new ArrayList<>();
    private int toastsSeen;

    public AppHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The backend stand-in on a free loopback port; the "paper.server" setting points the program at it. */
    public static synchronized PaperServer server() {
        if (server == null) {
            server = PaperServer.start(0);
            System.setProperty("paper.server", server.url());
        }
        return server;
    }

    /** The storage permissions the screens ask for, granted as a user would. */
    public AppHost grantPermissions() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return this;
    }

    public Activity launchLauncher() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Activity start(Intent intent) {
        String pkg = intent.getComponent() == null ? null : intent.getComponent().getPackageName();
        if (!app.getPackageName().equals(pkg)) {
            externalIntents.add(intent.toUri(0));
            System.out.println("[host] intent for another app: " + intent.toUri(0));
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> existing = stack.get(i);
                if (existing.get().getClass() != cls || !(singleTask || (singleTop && i == stack.size() - 1))) continue;
                while (stack.size() > i + 1) destroy(stack.remove(stack.size() - 1));
                existing.newIntent(intent);
                if (!existing.get().isFinishing()) existing.resume();
                return existing.get();
            }
            if (!stack.isEmpty()) top().pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity activity() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Runs the main looper (and its clock) for about ms milliseconds, following started and finished activities. */
    public AppHost settle(long ms) {
        waitFor(() -> false, ms);
        return this;
    }

    /** Runs as settle does until the condition holds; false when ms pass first. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            followActivities();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private void followActivities() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            start(intent);
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                destroy(stack.remove(i));
            }
        }
        if (topGone && !stack.isEmpty()) top().resume();
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    /** The window of the top activity, then those of the dialogs shown, top-most last. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> result = new ArrayList<>();
        if (stack.isEmpty()) return result;
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> activityWindows = new ArrayList<>();
            for (ActivityController<? extends Activity> controller : stack) activityWindows.add(controller.get().getWindow().getDecorView());
            result.add(activity().getWindow().getDecorView());
            for (View root : new ArrayList<>((List<View>) views.get(instance))) {
                if (!activityWindows.contains(root) && root.isShown() && ownerOf(root) == activity()) result.add(root);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Activity ownerOf(View window) {
        android.content.Context context = window.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A shown view by id name, else by its whole text, else by a part of its text; top-most window first. */
    public View find(String target) {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> windows = windows();
        for (int pass = 0; pass < 3; pass++) {
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = pass == 0 ? (id == 0 ? null : windows.get(i).findViewById(id)) : findText(windows.get(i), target, pass == 1);
                if (found != null && found.isShown()) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text, boolean whole) {
        if (!view.isShown()) return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (whole ? shown.equals(text) : shown.contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, whole);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view (or the clickable row holding it); a linked word in a text taps its link. */
    public AppHost tap(String target) {
        View view = find(target);
        if (view == null) throw new AssertionError("nothing shown named " + target + "\n" + screen());
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            int at = text.toString().indexOf(target);
            ClickableSpan[] links = at < 0 ? new ClickableSpan[0] : text.getSpans(at, at + target.length(), ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return settle(100);
            }
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        if (!clickable.isClickable()) clickable = view;
        if (clickable.isEnabled()) clickable.performClick();
        else System.out.println("[host] " + target + " is disabled: the tap does nothing");
        return settle(100);
    }

    public AppHost type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) throw new AssertionError("no text field " + id + "\n" + screen());
        ((EditText) view).setText(text);
        return settle(50);
    }

    /** Back goes to the top-most dialog of the top activity, else to the activity. */
    public AppHost back() {
        android.app.Dialog top = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && windows().contains(dialog.getWindow().getDecorView())) top = dialog;
        }
        if (top != null) top.onBackPressed();
        else if (!stack.isEmpty()) activity().onBackPressed();
        return settle(100);
    }

    /** What a person sees: the activity, its dialogs, the shown texts with their view ids, new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (stack.isEmpty()) return "(no activity: the app has closed)\n";
        List<View> windows = windows();
        out.append("activity: ").append(activity().getClass().getSimpleName())
                .append(windows.size() > 1 ? "  (+" + (windows.size() - 1) + " dialog)" : "").append('\n');
        for (View window : windows) describe(window, out);
        List<String> toasts = toasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) out.append("toast: ").append(toasts.get(toastsSeen)).append('\n');
        return out.toString();
    }

    /** The texts of the toasts shown so far, oldest first. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            for (android.widget.Toast toast : shadowOf(app).getShownToasts()) texts.add((String) text.get(Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown()) return;
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(hint) " + text.getHint() : "";
            if (shown.length() > 0 || !id.isEmpty()) {
                out.append("  [").append(id).append("] ").append(shown.replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof WebView) {
            out.append("  [").append(id).append("] page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The page of each shown WebView has finished loading, as the host's web engine would report. */
    public AppHost pageFinished() {
        for (View window : windows()) {
            for (WebView web : webViews(window, new ArrayList<>())) {
                if (shadowOf(web).getWebViewClient() != null) {
                    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                }
            }
        }
        return settle(100);
    }

    /** Calls a method of a JavaScript interface a shown page was given, as the page's script would. */
    public Object callJs(String name, String method, String... args) throws ReflectiveOperationException {
        for (View window : windows()) {
            for (WebView web : webViews(window, new ArrayList<>())) {
                Object bridge = shadowOf(web).getJavascriptInterface(name);
                if (bridge == null) continue;
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                        Object result = m.invoke(bridge, (Object[]) args);
                        settle(100);
                        return result;
                    }
                }
            }
        }
        throw new AssertionError("no page has " + name + "." + method);
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** A PNG of the top activity with its dialogs centred over it (needs Robolectric's NATIVE graphics). */
    public File screenshot(File png) throws java.io.IOException {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows()) {
            if (window != decor) canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, window == decor ? 0 : (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Another app hands the file at path on the phone's storage to whichever activity of this app
     * takes it, as a file manager's "open with" (VIEW) or "share" (SEND) does.
     */
    public AppHost openWith(String action, String path) {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), path));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1));
        Intent intent = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Intent.ACTION_VIEW.equals(action)) {
            intent.setDataAndType(uri, type);
        } else {
            intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri).setClipData(ClipData.newRawUri("", uri));
        }
        ResolveInfo taker = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (taker == null) throw new AssertionError("no activity takes " + intent);
        start(intent.setClassName(taker.activityInfo.packageName, taker.activityInfo.name));
        return settle(100);
    }

    /** A finger drags down (or up) across the view named, frame by frame, as a pull on a list does. */
    public AppHost pull(String direction, String target) {
        View view = find(target);
        if (view == null) throw new AssertionError("nothing shown named " + target + "\n" + screen());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, high = at[1] + view.getHeight() * 0.2f, low = at[1] + view.getHeight() * 0.8f;
        float from = direction.equals("up") ? low : high, to = direction.equals("up") ? high : low;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int frame = 0; frame <= 20; frame++) {
            int action = frame == 0 ? MotionEvent.ACTION_DOWN : frame == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = from + (to - from) * Math.min(frame, 19) / 19f;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return settle(100);
    }

    /** Puts a file on the phone's storage at path, as copying it onto a phone would; the file. */
    public File putFile(String path, byte[] content) throws java.io.IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), content);
        return file;
    }
}

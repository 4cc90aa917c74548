package com.ralrizo.vibrasenset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in its host: the launcher activity from the manifest, or the screen named by
 * -Dapp.screen (for example ui.login.LoginActivity, the screen the splash opens behind the root
 * check). -Dapp.steps then acts as a user, step by step, separated by ';': "etUserId=text" types
 * into the view with that id ("etUserId=$" types the text kept last), "btnLogin" taps it, and
 * "@Profile" taps what shows the text Profile, such as a dashboard tile; while the screen shows a
 * dialog, these go to the dialog only. "keep=ID" keeps the text of that view, "scroll=ID" scrolls
 * that list to its end, "network=off" and "network=on" take the device's network away and give it
 * back, and "pick=PATH" hands the image file at PATH back from the photo picker. With
 * -Dapp.instrument=NAME an instrument of that name is in range, and the steps "instrument=connect"
 * and "instrument=x,code,P1,P2,..." accept the app's connection and send a reading. After each step
 * it follows the screens the app opens, and prints an intent for another app as sent; at the end
 * it prints where it is, with the texts on that screen and on its dialog.
 */
public class AppRun extends AppTestCase {

    /**
     * Screens opened so far, front screen on top; the first screen is never popped.
     */
    private final java.util.Deque<Activity> screens = new java.util.ArrayDeque<>();
    private Activity activity;
    private Instrument instrument;
    private Intent sent;
    private String kept;
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String screen = System.getProperty("app.screen");
        if (screen != null) intent = new Intent().setClassName(context, context.getPackageName() + "." + screen);
        // With -Dapp.instrument, a simulated instrument under that name with a fixed address is in
        // range for the whole run.
        if (System.getProperty("app.instrument") != null) instrument = new Instrument(System.getProperty("app.instrument"), "00:11:22:33:44:55");
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that "network=on" can restore the device's original network after "network=off".
        network = connectivity.getActiveNetworkInfo();
        follow(intent);
        // Empty entries, from ";;" or a trailing ';', are skipped.
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (step.isEmpty()) continue;
            // The limit of 2 lets typed text itself contain '='.
            String[] parts = step.split("=", 2);
            Dialog dialog = dialog();
            View root = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
            // For scroll and keep the view id comes after '='; for typing or tapping it comes
            // before.
            String name = parts[0].equals("scroll") || parts[0].equals("keep") ? parts[1] : parts[0];
            View view = root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
            // "@Text" finds the first view showing that text, then climbs to its first clickable
            // ancestor, since a tile may take clicks on a container rather than its label.
            if (step.startsWith("@")) {
                view = withText(root, step.substring(1));
                while (view != null && !view.isClickable()) view = (View) view.getParent();
            }
            // Only instrument, pick and network act without a view. The screen is printed before
            // failing, to show where the step went wrong.
            if (view == null && !java.util.Arrays.asList("instrument", "pick", "network").contains(parts[0])) {
                print();
                throw new AssertionError("no view " + name + " here");
            }
            if (parts[0].equals("instrument")) {
                if (parts[1].equals("connect")) {
                    instrument.acceptConnection();
                } else {
                    // For example "instrument=1,2,10,20" sends frame(1, 2, [10, 20]); any
                    // non-number throws.
                    int[] numbers = java.util.Arrays.stream(parts[1].split(",")).mapToInt(Integer::parseInt).toArray();
                    instrument.send(Instrument.frame(numbers[0], numbers[1], java.util.Arrays.copyOfRange(numbers, 2, numbers.length)));
                }
            } else if (parts[0].equals("pick")) {
                byte[] image = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(parts[1]));
                Uri uri = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1000");
                // The content resolver serves the file's bytes for this fixed picker URI.
                shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(image));
                // The result answers the intent last sent to another app, which must be the picker
                // request; "$" later types kept, which is null before any keep.
                shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(uri));
            } else if (parts[0].equals("network")) {
                // Null active network info reads as offline to
                // InternetConnectionUtils.checkConnection.
                shadowOf(connectivity).setActiveNetworkInfo(parts[1].equals("on") ? network : null);
            } else if (parts[0].equals("scroll")) {
                // At most 100 screen heights, so a list that keeps growing cannot loop forever.
                for (int i = 0; i < 100 && view.canScrollVertically(1); i++) view.scrollBy(0, view.getHeight());
            } else if (parts[0].equals("keep")) {
                kept = ((TextView) view).getText().toString();
            } else if (parts.length == 2) {
                ((TextView) view).setText(parts[1].equals("$") ? kept : parts[1]);
            } else {
                view.performClick();
            }
            System.out.println("> " + step);
            // Picks up whatever screens the step started or finished.
            follow(null);
        }
        print();
    }

    /** The dialog shown last over the current screen, if one still shows; a screen left behind has none. */
    private Dialog dialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Unwraps the context chain until it reaches the activity or a non-wrapper. A later
            // matching dialog replaces an earlier one.
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
            if (context == activity && dialog.isShowing()) shown = dialog;
        }
        return shown;
    }

    /**
     * Depth-first, so the first match in layout order wins.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Loops until 1.5 s pass with nothing new started; each opened screen restarts that wait. An
     * intent without a component is for another app: it is kept for "pick", never opened.
     */
    private void follow(Intent intent) throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (true) {
            if (intent != null && intent.getComponent() == null) {
                sent = intent;
                System.out.println("Sent " + intent.getAction() + ", type " + intent.getType() + ", data " + intent.getData());
            } else if (intent != null) {
                screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
                System.out.println("Opened " + screens.peek().getClass().getSimpleName());
                end = System.currentTimeMillis() + 1500;
            }
            // Advances the main looper's clock, then sleeps so that background threads, such as
            // network calls, can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            intent = shadowOf(screens.peek()).getNextStartedActivity();
            // Finished screens are popped only when nothing new was started, and never the last
            // one.
            while (intent == null && screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
                System.out.println("Back to " + screens.peek().getClass().getSimpleName());
            }
            activity = screens.peek();
            if (intent == null && System.currentTimeMillis() > end) break;
        }
    }

    private void print() {
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text.replace("\n", " "));
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("Dialog:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text.replace("\n", " "));
            }
        }
    }
}

package com.ralrizo.vibrasenset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
 * into the view with that id, "btnLogin" taps it (on the screen, else on the dialog shown), and
 * "@Profile" taps what shows the text Profile, such as a dashboard tile. With
 * -Dapp.instrument=NAME an instrument of that name is in range, and the steps "instrument=connect"
 * and "instrument=x,code,P1,P2,..." accept the app's connection and send a reading. After each step
 * it follows the screens the app opens; at the end it prints where it is, with the texts on that
 * screen and on any dialog shown.
 */
public class AppRun extends AppTestCase {

    private final java.util.Deque<Activity> screens = new java.util.ArrayDeque<>();
    private Activity activity;
    private Instrument instrument;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String screen = System.getProperty("app.screen");
        if (screen != null) intent = new Intent().setClassName(context, context.getPackageName() + "." + screen);
        if (System.getProperty("app.instrument") != null) instrument = new Instrument(System.getProperty("app.instrument"), "00:11:22:33:44:55");
        follow(intent);
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (step.isEmpty()) continue;
            String[] parts = step.split("=", 2);
            int id = context.getResources().getIdentifier(parts[0], "id", context.getPackageName());
            View view = activity.findViewById(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view == null && dialog != null && dialog.isShowing()) view = dialog.findViewById(id);
            if (step.startsWith("@")) {
                view = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), step.substring(1)) : null;
                if (view == null) view = withText(activity.getWindow().getDecorView(), step.substring(1));
                while (view != null && !view.isClickable()) view = (View) view.getParent();
            }
            if (view == null && !parts[0].equals("instrument")) {
                print();
                throw new AssertionError("no view " + parts[0] + " here");
            }
            if (parts[0].equals("instrument")) {
                if (parts[1].equals("connect")) {
                    instrument.acceptConnection();
                } else {
                    int[] numbers = java.util.Arrays.stream(parts[1].split(",")).mapToInt(Integer::parseInt).toArray();
                    instrument.send(Instrument.frame(numbers[0], numbers[1], java.util.Arrays.copyOfRange(numbers, 2, numbers.length)));
                }
            } else if (parts.length == 2) {
                ((TextView) view).setText(parts[1]);
            } else {
                view.performClick();
            }
            System.out.println("> " + step);
            follow(null);
        }
        print();
    }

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

    private void follow(Intent intent) throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (true) {
            if (intent != null) {
                screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
                System.out.println("Opened " + screens.peek().getClass().getSimpleName());
                end = System.currentTimeMillis() + 1500;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            intent = shadowOf(screens.peek()).getNextStartedActivity();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text.replace("\n", " "));
            }
        }
    }
}

package com.ralrizo.vibrasenset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host: the launcher activity from the manifest, or the screen named by
 * -Dapp.screen (for example ui.login.LoginActivity, the screen the splash opens behind the root
 * check). -Dapp.steps then acts as a user, step by step, separated by ';': "etUserId=text" types
 * into the view with that id, "btnLogin" taps it; "cvContainer#3" taps the fourth view with that id
 * (a row or tile of a list). After each step it follows the screens the app
 * opens; at the end it prints where it is, with the texts on that screen and on any dialog shown.
 */
public class AppRun extends AppTestCase {

    private Activity activity;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String screen = System.getProperty("app.screen");
        if (screen != null) intent = new Intent().setClassName(context, context.getPackageName() + "." + screen);
        follow(intent);
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (step.isEmpty()) continue;
            String[] parts = step.split("=", 2);
            String[] name = parts[0].split("#", 2);
            List<View> views = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), context.getResources().getIdentifier(name[0], "id", context.getPackageName()), views);
            View view = views.get(name.length == 2 ? Integer.parseInt(name[1]) : 0);
            if (parts.length == 2) {
                ((TextView) view).setText(parts[1]);
            } else {
                view.performClick();
            }
            System.out.println("> " + step);
            follow(null);
        }
        print();
    }

    /** The views with this id in the tree, in layout order. */
    private static void collect(View view, int id, List<View> views) {
        if (view.getId() == id) views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, views);
        }
    }

    private void follow(Intent intent) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (true) {
            if (intent != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("Opened " + activity.getClass().getSimpleName());
                end = System.currentTimeMillis() + 3000;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = shadowOf(activity).getNextStartedActivity();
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

/*
 * Unity's part in the start: launches the app as Android does (GameApplication, then
 * MainActivity) under Robolectric, with the server stand-in, and plays a calls file, one line a
 * thing Unity or the user does:
 *   activity METHOD [ARG...]   a public method of MainActivity (numbers pass as ints)
 *   sdk METHOD [JSON]          a method of the SDK object the activity exposes
 *   grant | deny               answers the permission prompt
 *   pick FILE                  picks an image file in the camera or chooser the app started
 *   press TEXT                 presses the showing dialog's button of that text
 *   back                       presses back
 *   push KEY=VALUE...          delivers a push message (extras of the delivered Intent)
 *   link URI                   opens a deep link
 * It prints what Unity receives (the UnityPlayer stand-in prints each UnitySendMessage), each
 * dialog shown and each Intent the app starts. Run: mvn -q test -Dtest=HostRunner -Dcalls=FILE
 */
package com.game.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.cyrelia.park.ParkAuthActivity;
import com.cyrelia.push.sdk.firebase.SqFirebaseMessagingService;
import com.game.MainActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HostRunner {

    private MainActivity activity;
    private Dialog shownDialog;

    @Test
    public void run() throws Exception {
        SdkServer.get();
        System.out.println("[host] application " + RuntimeEnvironment.getApplication().getClass().getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        System.out.println("[host] activity " + activity.getClass().getName() + " resumed");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start.calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("[host] > " + line);
            step(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
            settle();
        }
        controller.pause().stop().destroy();
    }

    private void step(String what, String rest) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        switch (what) {
            case "activity":
                call(activity, rest);
                break;
            case "sdk":
                call(activity.getSQCommonSdk(), rest);
                break;
            case "grant":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, what.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (what.equals("grant")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "pick":
                ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
                shadow.receiveResult(started.intent, android.app.Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(rest).getAbsoluteFile())));
                break;
            case "press":
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
                    if (button != null && button.getText().toString().equals(rest)) {
                        button.performClick();
                    }
                }
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "push":
                Bundle extras = new Bundle();
                for (String pair : rest.split(" ")) {
                    extras.putString(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                }
                Robolectric.buildService(SqFirebaseMessagingService.class, new Intent().putExtras(extras)).create().startCommand(0, 1);
                break;
            case "link":
                Robolectric.buildActivity(ParkAuthActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(rest))).setup();
                break;
            default:
                System.out.println("[host] unknown step " + what);
        }
    }

    private static void call(Object target, String rest) throws Exception {
        String[] parts = rest.split(" ", 2);
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(parts[0])) {
                continue;
            }
            String[] args = parts.length > 1 && method.getParameterCount() > 1 ? parts[1].split(" ")
                    : parts.length > 1 ? new String[]{parts[1]} : new String[0];
            if (method.getParameterCount() != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(args[i]) : args[i];
            }
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("[host] returned " + result);
            }
            return;
        }
        System.out.println("[host] no method " + rest);
    }

    /**
     * Lets the app's answers arrive (network replies come back on the main looper), then prints
     * the dialog and the Intents that came up.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("[host] dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle()
                    + " | " + shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()));
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("[host] intent: " + intent);
        }
    }
}

/*
 * Runs the Unity game as its main activity and gives Unity scripts native calls for opening links
 * and the store, logging analytics events, reading an advertising ID and a push token, requesting
 * permissions, and picking and cropping an avatar image. Replies come back asynchronously. Each
 * reply is a JSONObject that newCallUnity tags with an event_name and callUnityFunc passes to the
 * Unity object named by GameName. One shared imagePicker drives the camera, chooser and crop
 * screens, so onActivityResult and onRequestPermissionsResult must keep forwarding to it.
 * getSDKType and createSQCommonSdk put the base activity into its overseas mode.
 */
package com.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.starunion.image.imagepicker.ImagePicker;
import com.starunion.image.imagepicker.cropper.CropImage;
import com.starunion.image.imagepicker.cropper.CropImageView;
import com.starunion.sdk.AdvertisingIdClient;
import com.sy.gamesdk.basic.ISQBusinessSDK;
import com.sy.gamesdk.basic.common.model.SQSDKType;
import com.sy.sdk.SQUnityPlayerActivity;
import com.sy.sdk.overseas.SQUnityOverSeaImpl;
import com.unity3d.player.UnityPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SQUnityPlayerActivity {
    /**
     * Log tag used by the lifecycle logs and by callUnityFunc. The crop logs use their own tag.
     */
    static final String GameTag = "cf3";
    /**
     * Name of the Unity GameObject that UnitySendMessage targets. A scene object with exactly this
     * name and a StarNativeBack method must exist for any reply to arrive.
     */
    static final String GameName = "Game";

    /**
     * One picker serves every camera and chooser flow. The results it waits for reach it only
     * through the two forwarding overrides below.
     */
    private ImagePicker imagePicker = new ImagePicker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These settings are made once and apply to every later pick, because the same picker
        // instance is reused.
        imagePicker.setTitle("");
        imagePicker.setCropImage(true);
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides only log and then delegate to the base activity.
        Log.d(GameTag, "----------onStart-------------");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(GameTag, "----------onResume-------------");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(GameTag, "----------onPause-------------");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(GameTag, "----------onStop-------------");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(GameTag, "----------onDestroy-------------");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.d(GameTag, "----------onRestart-------------");
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates. setIntent is not called, so getIntent still returns the launching
        // intent.
        super.onNewIntent(intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(GameTag, "----------onActivityResult-------------");

        // The base class handles the result first. The picker then gets the same result, so
        // outcomes from the camera, chooser and crop screens reach the callbacks registered in
        // camera() and album().
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker also sees every permission answer, so prompts it raises get answered. Only
        // codes 201 and 2011 reach Unity below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // The payload carries the request code so Unity can tell which request finished. If put
        // fails, that is only logged and the event is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("requestCode", requestCode);
        } catch (Throwable error) {
            error.printStackTrace();
        }
        // Any other request code sends nothing to Unity.
        switch (requestCode) {
            case 201:
                // Only the first permission decides. An empty array, as after a cancelled dialog,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    newCallUnity(json, "onPermissionConfirm");
                } else {
                    newCallUnity(json, "onPermissionDenied");
                }
                break;
            // 2011 is the code RequestPermission uses. It follows the same first-result rule, so
            // Unity learns whether its own request was granted or denied.
            case 2011:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    newCallUnity(json, "onPermissionConfirm");
                } else {
                    newCallUnity(json, "onPermissionDenied");
                }
                break;
        }
    }

    private void printLogin(Map<String, String> data) {
    }


    /**
     * 获取json内指定字段的值
     */
    private String GetJsonStr(JSONObject json, String key, String default_value) {

        // A missing key makes getString throw JSONException, which returns default_value. OpenFB
        // relies on this to turn absent URLs into empty strings.
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return default_value;
        }
    }

    public void OpenBrowser(String url) {
        // An implicit VIEW intent lets the system choose an app by URI scheme. When no app handles
        // it, startActivity throws ActivityNotFoundException, which the catch turns into a short
        // toast rather than a crash.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "NOT DETECTED BROWSER", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a JSON string with fb_url and default_url. A missing key becomes an empty string,
     * and malformed JSON is silently dropped by the outer catch, so Unity gets no reply either
     * way.
     */
    public void OpenFB(String fb_json_data) {
        try {

            JSONObject frontJson = new JSONObject(fb_json_data);
            String fb_url = this.GetJsonStr(frontJson, "fb_url", "");
            String default_url = this.GetJsonStr(frontJson, "default_url", "");

            try {
                // getPackageInfo throws NameNotFoundException when the named package is not
                // installed, so the inner catch is the path that opens default_url. fb_url is
                // opened when the package is found.
                PackageInfo facebookInfo = this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                if (facebookInfo != null) {
                    OpenBrowser(fb_url);
                } else {

                    this.OpenBrowser(default_url);
                }
            } catch (Exception e) {
                this.OpenBrowser(default_url);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Copies a flat JSON object string into the map the analytics call takes. For example,
     * {"level":3,"mode":"pvp"} becomes level→3 and mode→"pvp", while nested objects stay as
     * JSONObject values. Invalid JSON is logged and no event is sent.
     */
    public void trackEvent(String eventName, String eventData) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            JSONObject obj = new JSONObject(eventData);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                eventValue.put(key, obj.get(key));
            }
            trackEvent(this, eventName, eventValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the event through the AppsFlyer singleton, passing the given context and map
     * unchanged.
     */
    public void trackEvent(Context context, String eventName, Map eventValues) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    public void openAppStore() {
        // Tries the market: scheme first, which only a store app resolves. If nothing resolves it,
        // the intent switches to the web store page so a browser can open it. The toast appears
        // only when neither URI resolves.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        if (intent.resolveActivity(this.getPackageManager()) != null) {
            this.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                this.startActivity(intent);
            } else {
                Toast.makeText(this, "NOT DETECTED BROWSER", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Adds event_name to the caller's object, changing it in place, and sends the whole object as
     * a string to StarNativeBack. Every native reply passes through here, for example
     * {"requestCode":2011,"event_name":"onPermissionConfirm"}.
     */
    public void newCallUnity(JSONObject json, String eventName) {

        try {
            json.put("event_name", eventName);
            callUnityFunc("StarNativeBack", json.toString());
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * UnitySendMessage returns nothing, so an absent GameObject or method is not detected here.
     * Delivery happens later on Unity's side.
     */
    public void callUnityFunc(String methodName, String params) {
        Log.d(GameTag, "callUnityFunc: " + methodName);
        if (TextUtils.isEmpty(GameName)) {
            Log.d(GameTag, "callUnityFunc: gameObject is null,no listener is Ready!!!");
            return;
        }
        UnityPlayer.UnitySendMessage(GameName, methodName, params);
    }

    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public int getSDKType() {
        return SQSDKType.OVERSEAS.getValue();
    }

    @Override
    public ISQBusinessSDK createSQCommonSdk() {
        return new SQUnityOverSeaImpl(this);
    }

    /**
     * Any failure in the lookup is logged and leaves id empty, so callers must treat an empty
     * string as no ID.
     */
    public String getAdId() {
        String id = "";
        try {
            id = AdvertisingIdClient.getGoogleAdId(this);

        } catch (Exception e) {

            e.printStackTrace();

        }
        return id;
    }

    /**
     * Returns at once. The token arrives later through newCallUnity as event fireBaseToken. On
     * success the payload has code 20000, message "ok" and the token in data. On failure it has
     * code 1 and the exception's message.
     */
    public void getFireBaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("code", 1);
                                json.put("message", task.getException().getMessage());
                                newCallUnity(json, "fireBaseToken");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        String token = task.getResult();
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", 20000);
                            json.put("message", "ok");
                            json.put("data", token);
                            newCallUnity(json, "fireBaseToken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the stream into one array sized by available(), closes the stream, and encodes with
     * Base64.DEFAULT. That flag wraps lines at 76 characters and ends with a newline, so 3 bytes
     * become four characters followed by "\n".
     */
    public static String imageToBase64(FileInputStream imageStream) {

        byte[] data = null;
        try {

            data = new byte[imageStream.available()];
            imageStream.read(data);
            imageStream.close();

        } catch (IOException e) {

            e.printStackTrace();

        }
        return Base64.encodeToString(data, Base64.DEFAULT);

    }

    public void RequestPermission() {
        // Prompts only when the crop library says the camera permission must be requested
        // explicitly. The answer then comes back through onRequestPermissionsResult under code
        // 2011.
        if (CropImage.isExplicitCameraPermissionRequired(this)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    2011);
        } else {
            // Nothing needs asking, so Unity immediately gets the same confirm event and code that
            // a granted prompt would produce. Its side therefore handles one success path.
            JSONObject json = new JSONObject();
            try {
                json.put("requestCode", 2011);
            } catch (Throwable error) {
                error.printStackTrace();
            }
            newCallUnity(json, "onPermissionConfirm");
        }
    }

    /**
     * type "1" opens the camera and "2" opens the chooser. Anything else, including null or empty,
     * does nothing and sends no reply.
     */
    public void selectImage(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("1")) {
            camera();
        } else if (type.equals("2")) {
            album();
        }
    }


    /**
     * Uses the same type rule as selectImage, but the caller supplies the crop output size while
     * the aspect ratio stays 1:1.
     */
    public void selectCustomImage(String type, int pixel_x, int pixel_y) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("1")) {
            camera(pixel_x, pixel_y);
        } else if (type.equals("2")) {
            album(pixel_x, pixel_y);
        }

    }

    /**
     * Camera flow with a fixed 150 by 150 square crop. The cropped image is read back through the
     * content resolver and sent to Unity as Base64 under event customHead.
     */
    private void camera() {
        imagePicker.startCamera(this, new ImagePicker.Callback() {
            //打开系统选择器后的回调
            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // Crop setup: no multi-touch, no guidelines, a rectangle locked to 1:1, and output
                // resized to 150 by 150.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(150, 150)
                        .setAspectRatio(1, 1);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                // try-with-resources closes the descriptor, and imageToBase64 closes the stream
                // built on it. Any failure, including a null descriptor, is only logged, and Unity
                // gets no customHead reply.
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    FileInputStream fs = new FileInputStream(fd);
                    String resultStr = imageToBase64(fs);
                    Log.d("CROP_PICTURE:", resultStr);
                    JSONObject json = new JSONObject();
                    // 20000 is the same success code that getFireBaseToken uses.
                    json.put("code", 20000);
                    json.put("data", resultStr);
                    json.put("message", "ok");
                    newCallUnity(json, "customHead");
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooser flow with the same crop setup and the same customHead reply as camera().
     */
    private void album() {
        imagePicker.startChooser(this, new ImagePicker.Callback() {
            //打开系统选择器后的回调
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(150, 150)
                        .setAspectRatio(1, 1);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    FileInputStream fs = new FileInputStream(fd);
                    String resultStr = imageToBase64(fs);
                    Log.d("CROP_PICTURE:", resultStr);
                    JSONObject json = new JSONObject();
                    json.put("code", 20000);
                    json.put("data", resultStr);
                    json.put("message", "ok");
                    newCallUnity(json, "customHead");
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Like camera(), but the caller sets the requested crop size. This reply carries no message
     * field, unlike the fixed-size flows.
     */
    private void camera(int pixel_x, int pixel_y) {
        imagePicker.startCamera(this, new ImagePicker.Callback() {
            //打开系统选择器后的回调
            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(pixel_x, pixel_y)
                        .setAspectRatio(1, 1);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    FileInputStream fs = new FileInputStream(fd);
                    String resultStr = imageToBase64(fs);
                    Log.d("CROP_PICTURE:", resultStr);
                    JSONObject json = new JSONObject();
                    json.put("code", 20000);
                    json.put("data", resultStr);
                    newCallUnity(json, "customHead");
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooser counterpart of camera(int, int), with the same caller-sized crop and the same reply
     * without a message field.
     */
    private void album(int pixel_x, int pixel_y) {
        imagePicker.startChooser(this, new ImagePicker.Callback() {
            //打开系统选择器后的回调
            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(pixel_x, pixel_y)
                        .setAspectRatio(1, 1);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    FileInputStream fs = new FileInputStream(fd);
                    String resultStr = imageToBase64(fs);
                    Log.d("CROP_PICTURE:", resultStr);
                    JSONObject json = new JSONObject();
                    json.put("code", 20000);
                    json.put("data", resultStr);
                    newCallUnity(json, "customHead");
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        });
    }
}

/*
 * Drives ad display for activities through the TT ad SDK: splash, banner and interstitial ads,
 * plus a promotion icon and a settings icon with privacy and contact entries. addBannerAndAdView
 * wraps the activity's main view in a FrameLayout, registers per-activity banner and icon
 * containers in static maps and starts a config refresh that runs at most once a day.
 * OnActivityResume then fills those containers and schedules an interstitial on a main-thread
 * handler, OnActivityPause cancels it, and OnActivityDestory drops the map entries. CanShowAd
 * gates every ad request. Settings live in SharedPreferences named after the package and are
 * mirrored into AdConfig statics.
 */
package com.fenvonix.manhua.dressup.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * When true, getAdConfig shows toasts with the config URL and the downloaded response.
     */
    static boolean debug = false;
    /**
     * Keyed by Activity instance and filled by addBannerAndAdView, so the entries hold strong
     * references to the activities until OnActivityDestory removes them.
     */
    static Map<Activity, FrameLayout> bannerMap = new HashMap<>();
    static Map<Activity, FrameLayout> customAdMap = new HashMap<>();
    static Map<Activity, FrameLayout> infoMap = new HashMap<>();

    /**
     * Every message is treated as an interstitial request, whatever its what value, so obj must be
     * the Activity posted by ShowIntAdDelay.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            ShowIntAd((Activity)msg.obj);
        }
    };

    /**
     * Stores the first-launch time under "daynum" only when no value exists yet, so later calls
     * leave the original time untouched.
     */
    private static void setTimestamp(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getPackageName(), Activity.MODE_PRIVATE);
        String timestamp = preferences.getString("daynum","");
        if (timestamp.isEmpty()) {
            timestamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
            preferences.edit().putString("daynum", timestamp).commit();
        }
    }

    private static boolean g_tt_init = false;
    public static void InitTTSdk(Activity activity) {
        setTimestamp(activity);
        // The flag keeps TTAdSdk.init to one run per process even when InitTTSdk is called from
        // several activities; setTimestamp above still runs on every call.
        if (! g_tt_init) {
            g_tt_init = true;
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .appId(AdConfig.GetTTKey())
                    .useTextureView(true)
                    .appName(activity.getPackageName())
                    .titleBarTheme(1)
                    .allowShowNotify(false)
                    .allowShowPageWhenScreenLock(false)
                    .debug(false)
                    .directDownloadNetworkType(4, 3, 5)
                    .supportMultiProcess(false)
                    .build());
        }
    }

    /**
     * Returns true at once when the installed version code is positive and no greater than the
     * stored AdConfig value; otherwise the result depends only on whether the current time is
     * after the fixed date below. Example: installed 12 with AdConfig 12 gives true; installed 13
     * with AdConfig 12, or with nothing stored (0), falls through to the date check.
     */
    public static boolean  CanShowAd(Context context) {
        boolean can_show = true;
        // getAppVersionCode returns 0 when the package lookup fails, which skips the early return.
        long code = getAppVersionCode(context);
        if (code > 0 && code <= AdConfig.GetVersionCode()){
            return true;
        }
        Date d1 = null;
        try {
            // If parsing fails, d1 stays null and the method returns false.
            d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-05-10 00:31:11");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date now = new Date();
        if (d1 != null && d1.before(now)) {
            can_show = true;
        } else {
            can_show = false;
        }
        return can_show;
    }

    /**
     * Returns false without loading when CanShowAd refuses, so the caller must carry on by itself;
     * true only means a load was requested, and the outcome arrives through callback.
     */
    public static boolean ShowSplashAd(Activity activity, ViewGroup splash_container, AdCallback callback) {
        if (! CanShowAd(activity)) return false;
        Log.d("cake","add Splash");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.GetTTSplash()) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The trailing 5000 is the load timeout handed to the SDK, after which onTimeout reports
        // failure through onAdFailed.
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("cake", message + code );
                callback.onAdFailed();
            }

            @Override
            public void onTimeout() {
                callback.onAdFailed();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("cake","onSplashAdLoad");
                // A null ad calls none of the callback methods.
                if (ad != null) {
                    View view = ad.getSplashView();
                    if (view != null) {
                        // Clears the container first so the splash view is its only child.
                        splash_container.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        splash_container.addView(view);
                        //显示开屏广告
                    } else {
                        // Even without a view, the interaction listener below is still attached.
                        callback.onAdFailed();
                    }
                    // Skip and countdown end both map to onAdDismissed, so the caller cannot tell
                    // them apart.
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.d("cake","TT onAdClicked");
                            callback.onAdClicked();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d("cake","TT onAdShow");
                            callback.onAdShow();
                        }

                        @Override
                        public void onAdSkip() {
                            Log.d("cake","TT onAdSkip");
                            callback.onAdDismissed();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d("cake", "TT onAdTimeOver");
                            callback.onAdDismissed();
                        }
                    });
                }
            }
        }, 5000);
        return true;
    }

    /**
     * Only activities registered through addBannerAndAdView have a container; for any other
     * activity nothing is loaded.
     */
    public static void ShowBannerAd(Activity activity) {
        ViewGroup bannerContainer = bannerMap.get(activity);
        if (!CanShowAd(activity)) return;
        if (bannerContainer != null) {
            AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(AdConfig.GetTTBanner()) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量
            .setExpressViewAcceptedSize(350, 0) //期望模板广告view的size
            .setImageAcceptedSize(640, 180)
            .build();
            TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i, String s) {
                    // Load failures are only logged; nothing retries until the next resume.
                    Log.d("cake", "TT Banner load error : " + i + ", " + s);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty result leaves whatever banner was shown before.
                    if (list == null || list.size() == 0) {
                        return;
                    }

                    Log.d("cake", "TT Bannere loaded");
                    TTNativeExpressAd bannerContent = list.get(0);
                    // 30 * 1000 = 30000 ms, so the banner carousel advances every 30 seconds.
                    bannerContent.setSlideIntervalTime(30 * 1000);
                    bannerContent.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            Log.d("cake", "TT Bannere click");
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            Log.d("cake", "TT Bannere show");
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            Log.e("cake", "TT Bannere render failed" + s + " code:" + i);
                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {
                            Log.d("cake", "TT Bannere onRenderSuccess");
                            // The container is replaced only after a successful render, so a
                            // failed render keeps the previous banner on screen.
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(view);
                        }
                    });
                    // render() runs after the listener is set, because the view is delivered only
                    // through onRenderSuccess.
                    bannerContent.render();
                }
            });
        }
    }

/**
 * Loads one interstitial express ad and shows it on the activity as soon as it renders; load and
 * render failures are only logged.
 */
public static void ShowIntAd(Activity activity) {
    if (!CanShowAd(activity)) return;
    AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(AdConfig.GetTTInt()) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量
            .setExpressViewAcceptedSize(320, 0) //期望模板广告view的size
            .setImageAcceptedSize(640, 320)
            .build();
    TTAdSdk.getAdManager().createAdNative(activity).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int i, String s) {
            Log.d("cake", "TT Int load error : " + i + ", " + s);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            Log.d("cake", "TT Int loaded");
            TTNativeExpressAd interactionContent = list.get(0);
            interactionContent.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    Log.d("cake", "TT Int click");
                    // A click destroys the ad object right away.
                    interactionContent.destroy();
                }

                @Override
                public void onAdDismiss() {
                    Log.d("cake", "TT Int dismiss");
                }

                @Override
                public void onAdShow(View view, int i) {
                    Log.d("cake", "TT Int show");
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    Log.d("cake", "TT Int render error : " + i + ", " + s);
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    Log.d("cake", "TT Int render success ");
                    // Display is tied to the render callback, not to the load callback.
                    interactionContent.showInteractionExpressAd(activity);
                }
            });
            interactionContent.render();
            Log.d("cake", "TT Int to render");
        }
    });
}


    /**
     * The result depends only on whether AdConfig holds a non-empty custom package string.
     */
    static boolean CanShowCustomAd(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getPackageName(), Activity.MODE_PRIVATE);
        preferences.getInt("click_custom_version", 0);
        return (!AdConfig.GetCustomPackage().isEmpty());
    }

    /**
     * Rebuilds the icons in the activity's custom container: a settings icon when RomUtil.isVivo()
     * is true, shown regardless of CanShowAd, then the promotion icon when ads are allowed and a
     * custom package is set. Both icons are squares one eighth of the screen height,
     * right-aligned, 50 px from the top.
     */
    public static void ShowCustomAdAndInfo(Activity activity) {
        ViewGroup container = customAdMap.get(activity);
        if (container == null) return;
        container.removeAllViews();
        // Right margin for the promotion icon; it grows when the settings icon takes the rightmost
        // slot.
        int margin = 50;
        if (RomUtil.isVivo()) {
            // The bitmap is null if the asset is missing; the ImageView then shows nothing but
            // still reacts to clicks.
            Bitmap bitmap = getImageFromAssetsFile(activity, "settings.png");
            final ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(activity, imageView);
                    Menu menu = popupMenu.getMenu();
                    // Any item id other than 1 falls into the email branch below.
                    menu.add(0, 1, 0, "隐私政策");
                    menu.add(0, 2, 1, "联系我们");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == 1) {
                                 ShowPrivaceDialog(activity, new DialogCallback() {
                                     @Override
                                     public void OnDialogClosed() {

                                     }
                                 });
                            } else {
                                try {
                                    // ACTION_SENDTO with a mailto URI opens an email app; when
                                    // none is installed, startActivity throws
                                    // ActivityNotFoundException, a RuntimeException, which is
                                    // swallowed.
                                    Intent data = new Intent(Intent.ACTION_SENDTO);
                                    data.setData(Uri.parse("mailto:support@mail.example"));
                                    data.putExtra(Intent.EXTRA_SUBJECT, "");
                                    data.putExtra(Intent.EXTRA_TEXT, "");
                                    activity.startActivity(data);
                                } catch (RuntimeException e) { }
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                   dm.heightPixels/8, dm.heightPixels/8
            );
            fp.gravity = Gravity.RIGHT;
            fp.setMargins(0, 50, margin, 0);
            // Example: with heightPixels 1920 the settings icon spans 50 to 290 px from the right
            // edge, so the promotion icon's margin becomes 100 + 240 = 340, leaving a 50 px gap
            // between the two icons.
            margin = 100 + dm.heightPixels/8;

            container.addView(imageView, 0, fp);
        }

        // The settings icon added above stays in place even when ads are refused.
        if (!CanShowAd(activity)) return;
        if (CanShowCustomAd(activity)) {
            Bitmap bitmap = getImageFromAssetsFile(activity, "more_apps.png");
            final ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnClickCustomAd(activity);
                }
            });
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    dm.heightPixels/8, dm.heightPixels/8);
            fp.gravity = Gravity.RIGHT;
            fp.setMargins(0, 50, margin, 0);

            // Both icons are right-aligned with different margins, so their order as children does
            // not make them overlap.
            container.addView(imageView, 0, fp);
        }
    }

    /**
     * Returns null when the asset cannot be opened; decodeStream can also return null for data it
     * cannot decode.
     */
    public static Bitmap getImageFromAssetsFile(Activity activity, String fileName ) {
        Bitmap bitmap = null;
        AssetManager am = activity.getResources().getAssets();
        InputStream is;
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * callback.OnDialogClosed fires on the positive button or on cancel, but not on the negative
     * button, which only tries to open the policy page in a viewer app.
     */
    public static void ShowPrivaceDialog(Activity activity, DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("隐私申明");
        String content = "我们非常注重用户隐私，遵循隐私政策和用户协议，在使用本软件时，除第三方广告及统计服务，我们不收集任何用户信息。";
        builder.setMessage(content);
        // Add a button to the dialog
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.OnDialogClosed();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.OnDialogClosed();
            }
        });
        builder.setNegativeButton("查看隐私政策", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A missing viewer app throws a RuntimeException from startActivity, which is
                // swallowed.
                try {
                    Uri uri = Uri.parse("http://static.ads.example/privatev1.html");
                    // 创建Intent，设置动作为Intent.ACTION_VIEW，设置数据源为Uri
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // 启动Activity
                    activity.startActivity(intent);
                } catch (RuntimeException e) {
                }
            }
        });
        builder.show();
    }

    //广告回调
    public interface AdCallback {
        //广告加载失败
        void onAdFailed();

        //广告展示
        void onAdShow();

        //广告点击
        void onAdClicked();

        //广告倒计时结束或点击跳过回调
        void onAdDismissed();
    }

    public interface DialogCallback {
        void OnDialogClosed();
    }

    /**
     * Records the current custom version as clicked, then treats the custom package string as a
     * web address if it contains "http" and opens it with ACTION_VIEW; any other string goes to
     * AppMarketUtils.gotoMarket.
     */
    private static void OnClickCustomAd(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getPackageName(), Activity.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, here the UI thread.
        preferences.edit().putInt("click_custom_version", AdConfig.GetCustomVersion()).commit();
        if (AdConfig.GetCustomPackage().contains("http")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AdConfig.GetCustomPackage()));
                activity.startActivity(intent);
            } catch (RuntimeException e) {}
        } else {
            AppMarketUtils.gotoMarket(activity, AdConfig.GetCustomPackage());
        }
    }


    //把指定日期long转化为指定格式的日期字符串
    public static String getDateToString(long timestamp) {
        // Formats in the default time zone down to the day, so two timestamps on the same local
        // day give equal strings; getAdConfig relies on this to limit checks to one per day.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Date d=new Date(timestamp);
        return sdf.format(d);
    }


    /**
     * Each resume restarts the 200-second interstitial countdown, then refreshes the banner and
     * the icons.
     */
    public static void OnActivityResume(Activity activity) {
        ShowIntAdDelay(activity);
        ShowBannerAd(activity);
        ShowCustomAdAndInfo(activity);
    }

    public static void OnActivityPause(Activity activity) {
        // The handler is shared, so this cancels the pending interstitial for whichever activity
        // posted it.
        handler.removeMessages(0);
    }

    public static void OnActivityDestory(Activity activity) {
        bannerMap.remove(activity);
        customAdMap.remove(activity);
        infoMap.remove(activity);
    }

    /**
     * removeMessages runs first, so at most one interstitial is ever pending across all
     * activities; 200000 ms is 200 seconds, and the posted activity stays referenced until the
     * message fires or is removed.
     */
    public static void ShowIntAdDelay(Activity activity) {
        handler.removeMessages(0);
        Message intAdMsg = handler.obtainMessage(0, activity);
        handler.sendMessageDelayed(intAdMsg,200000);
    }

    /**
     * Must run before OnActivityResume for the banner and icons to have containers. The main view
     * is detached from its current parent first, because a view can have only one parent.
     */
    public static void addBannerAndAdView(Activity activity, View unityView) {
        if (unityView.getParent() != null) {
            ViewGroup unityViewParent = (ViewGroup) unityView.getParent();
            unityViewParent.removeView(unityView);
        }
        FrameLayout container = new FrameLayout(activity);
        container.addView(unityView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout bannerContainer = new FrameLayout(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams mBannerParams = new FrameLayout.LayoutParams(
                dm.density * 330 > dm.widthPixels ? dm.widthPixels : (int) (dm.density * 330),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mBannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        container.addView(bannerContainer, mBannerParams);

        FrameLayout infoContainer = new FrameLayout(activity);
        // The info container fills the screen and is added last, so it draws above both the main
        // view and the banner.
        FrameLayout.LayoutParams mInfoParams = new FrameLayout.LayoutParams( dm.widthPixels, dm.heightPixels);
        mBannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        container.addView(infoContainer, mInfoParams);

        activity.setContentView(container);
        bannerMap.put(activity, bannerContainer);
        customAdMap.put(activity, infoContainer);
        // Applies stored values to AdConfig right away and downloads new ones at most once per
        // local day.
        getAdConfig(activity);
    }

    /**
     * Uses getLongVersionCode on API 28 and later and the int versionCode below that; returns 0
     * when the package is not found.
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
            appVersionCode = 0;
        }
        return appVersionCode;
    }

    /**
     * Blocking call that must stay off the main thread, where Android throws
     * NetworkOnMainThreadException; UrlTask runs it in the background. Returns "" on any non-200
     * status or IOException, with 60-second connect and read timeouts.
     */
    public static String DownloadConfig(String url) {
        String data = "";
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(60000);
            http.setReadTimeout(60000);
            http.setUseCaches(false);
            http.setRequestMethod("GET");

            http.connect();
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // 获取输入流
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(http.getInputStream()));

                // 用StringBuilder或保存内容
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;

                // 读取所有内容并拼接成字符串
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                data = responseStrBuilder.toString();
                streamReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (http != null)
                http.disconnect();
        }
        return data;
    }

    /**
     * Only "version_code" is applied to AdConfig at once; the custom "v", "packet" and "url"
     * values are just stored and take effect the next time getAdConfig copies them over. An empty
     * response from a failed download raises JSONException and changes nothing.
     */
    private static void OnGetAdConfig(Activity activity, String data)
    {
        SharedPreferences  preferences = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("version_code")) {
                int version = obj.getInt("version_code");
                editor.putInt("version_code", version).commit();
                AdConfig.SetVersionCode(version);
            }
            if (obj.has("custom")) {
                JSONObject custom = obj.getJSONObject("custom");
                if (custom.has("v"))
                    editor.putInt("custom_version", custom.getInt("v")).commit();
                if (custom.has("packet"))
                    editor.putString("custom_packet", custom.getString("packet")).commit();
                if (custom.has("url"))
                    editor.putString("custom_url", custom.getString("url")).commit();
            }
        } catch (JSONException error) { }

        editor.commit();
    }

    public interface Callback {
        void onResponse(String data);
    }

    /**
     * Compares the day of the last check with today and downloads on a new day; the timestamp is
     * saved before the download, so a failed download is not retried that same day. Stored values
     * are then copied to AdConfig only when non-empty or positive, so zero or empty never
     * overwrites a value already set.
     */
    public static void getAdConfig(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getPackageName(), Activity.MODE_PRIVATE);
        // On first run the stored 0 formats to the epoch day, which differs from today, so a check
        // happens.
        if (!getDateToString(preferences.getLong("LastCheckTimestamp", 0)).equals(
                getDateToString(System.currentTimeMillis()))) {
            preferences.edit().putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
            String url = " http://static.ads.example/" + AdConfig.GetPackageName();
            // The first RomUtil check that matches picks the suffix; if none matches, no suffix is
            // added.
            url += RomUtil.isVivo()
                    ? "_vivo"
                    : RomUtil.is360()
                    ? "_360"
                    : RomUtil.isEmui()
                    ? "_huawei"
                    : RomUtil.isFlyme()
                    ? "_meizu"
                    : RomUtil.isMiui()
                    ? "_xiaomi"
                    : RomUtil.isOppo()
                    ? "_oppo"
                    : "";
            if (debug) Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
            // The download runs asynchronously and the callback runs on the main thread through
            // onPostExecute, so the custom values below reflect only what was stored before this
            // call.
            UrlTask task=new UrlTask();
            task.callback = new Callback(){
                @Override
                public void onResponse(String response) {
                    if (debug) Toast.makeText(activity, "downlaod:"+response, Toast.LENGTH_LONG).show();
                    OnGetAdConfig(activity, response);
                }};
            task.execute(url);
        }

        // Read from the values stored by earlier downloads; this call's own download has not
        // finished yet.
        if (!preferences.getString("custom_packet", "").isEmpty()){
            AdConfig.SetCustomPackage(preferences.getString("custom_packet", ""));
        }
        if (preferences.getInt("custom_version", 0) > 0)  {
            AdConfig.SetCustomVersion(preferences.getInt("custom_version", 0));
        }
        if (preferences.getInt("version_code", 0) > 0){
            AdConfig.SetVersionCode(preferences.getInt("version_code", 0));
        }
    }

    /**
     * Downloads on a background thread and delivers the result on the main thread; callback must
     * be set before execute, and each instance can be executed only once.
     */
    public static class UrlTask extends AsyncTask<String, Void, String> {
        Callback callback=null;
        @Override
        protected String doInBackground(String... strings) {
            // Only the first URL argument is used.
            return DownloadConfig(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            if (callback!=null){
                callback.onResponse(s);
            }
        }
    }

}

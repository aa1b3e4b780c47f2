/*
 * Requests Amazon APS ads for banner, MREC, interstitial and rewarded slots, with the app ID and
 * slot IDs read from the application manifest meta-data. initialize must run first, and it sets
 * initialized only when "aps.appid" is present. The has*Slot methods return false until then.
 * Otherwise they load their slot ID into a static field that the matching load method reads, so
 * each has*Slot call must come before its load call. Each load method passes the APS success or
 * failure to an optional callback.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Amazon APS 广告请求，网络信息设置为 MAX
 */
public class ApsAdManager {

    /**
     * Set only inside initialize after the app ID check; every has*Slot method returns false while
     * it is false.
     */
    public static boolean initialized;

    /**
     * These are filled by the matching has*Slot method and stay null until it runs.
     */
    public static String bannerSlotId;
    public static String mrecSlotId;
    public static String interstitialSlotId;
    public static String rewardedSlotId;

    public static void initialize(final Activity activity) {
        // runOnUiThread posts the work when called from another thread, so initialized may still
        // be false just after initialize returns.
        activity.runOnUiThread(
                () -> {
                    final Context context = activity;
                    final String appId = getAppId(context);
                    if (TextUtils.isEmpty(appId)) {
                        return;
                    }
                    initialized = true;
                    // Registers the app ID with APS for this activity before the network, MRAID
                    // version and MRAID policy settings.
                    AdRegistration.getInstance(appId, activity);
                    // Marks APS requests as mediated through MAX.
                    AdRegistration.setAdNetworkInfo(
                            new DTBAdNetworkInfo(DTBAdNetwork.MAX));

                    // MRAID 1.0 to 3.0 are declared together with the CUSTOM policy below.
                    AdRegistration.setMRAIDSupportedVersions(
                            new String[]{"1.0", "2.0", "3.0"});

                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                });
    }

    public static void loadMrecAd(final Context context, final ApsAdCallback callback) {

        MaxAdFormat adFormat;
        adFormat = MaxAdFormat.MREC;
        AppLovinSdkUtils.Size mainSize = adFormat.getSize();
        // The MREC request uses the size MAX defines for MREC and the slot ID set by hasMrecSlot.
        DTBAdSize size = new DTBAdSize(mainSize.getWidth(), mainSize.getHeight(), mrecSlotId);

        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(size);
        // A null callback is allowed; the result is then ignored.
        dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }


    public static boolean hasBannerSlot(Context context) {
        if (!initialized) {
            return false;
        }
        // The manifest is read again on every call, and the field is overwritten even when the
        // value is null.
        bannerSlotId = getMetaValue(context, "aps.banner.slotid");
        return !TextUtils.isEmpty(bannerSlotId);
    }

    public static boolean hasInterstitialSlot(Context context) {
        if (!initialized) {
            return false;
        }
        interstitialSlotId = getMetaValue(context, "aps.interstitial.slotid");
        return !TextUtils.isEmpty(interstitialSlotId);
    }

    public static boolean hasMrecSlot(Context context) {
        if (!initialized) {
            return false;
        }
        mrecSlotId = getMetaValue(context, "aps.mrec.slotid");
        return !TextUtils.isEmpty(mrecSlotId);
    }

    public static boolean hasRewardedSlot(Context context) {
        if (!initialized) {
            return false;
        }
        rewardedSlotId = getMetaValue(context, "aps.rewarded.slotid");
        return !TextUtils.isEmpty(rewardedSlotId);
    }

    public static void loadBannerAd(final Context context, final ApsAdCallback callback) {
        MaxAdFormat adFormat;
        // Tablets request the leaderboard size and phones the banner size, both taken from the MAX
        // formats.
        if (AppLovinSdkUtils.isTablet(context)) {
            adFormat = MaxAdFormat.LEADER;
        } else {
            adFormat = MaxAdFormat.BANNER;
        }
        AppLovinSdkUtils.Size mainSize = adFormat.getSize();
        DTBAdSize size = new DTBAdSize(mainSize.getWidth(), mainSize.getHeight(), bannerSlotId);

        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(size);
        dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    public static void loadRewardedAd(final Context context,  final ApsAdCallback callback) {

        // Rewarded requests always use a 320x480 video size with the slot ID set by
        // hasRewardedSlot.
        DTBAdSize size = new DTBAdSize.DTBVideo(320, 480, rewardedSlotId);

        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(size);
        dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    /**
     * 返回 -1 表示未声明，1 为插屏尺寸，2 为视频
     */
    public static int getInterstitialStyle(Context context) {
        Object object = SystemInfoUtils.getMetaData(context, "aps.interstitial.style");
        if (object == null) {
            return -1;
        }
        // String.valueOf accepts both integer and text meta-data, but a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(object));
    }

    public static String getAppId(Context context) {
        return getMetaValue(context, "aps.appid");
    }

    public static void loadInterstitialAd(final Context context, final ApsAdCallback callback) {
        DTBAdSize size;
        // A missing style throws IllegalArgumentException at once, before any request is made, and
        // any value other than 1 or 2 throws here too.
        int apsInterstitialStyle = requireInterstitialStyle(context);
        if (apsInterstitialStyle == 1) {
            size = new DTBAdSize.DTBInterstitialAdSize(interstitialSlotId);
        } else if (apsInterstitialStyle == 2) {
            size = new DTBAdSize.DTBVideo(320, 480, interstitialSlotId);
        } else {
            throw new IllegalArgumentException("Unknown Aps Interstitial Style");
        }
        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(size);
        dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    /**
     * Turns an undeclared style (-1) into an IllegalArgumentException; any other value is returned
     * unchecked.
     */
    public static int requireInterstitialStyle(Context context) {
        int apsInterstitialStyle = getInterstitialStyle(context);
        if (apsInterstitialStyle == -1) {
            throw new IllegalArgumentException("aps.interstitial.style must be declared in AndroidManifest.xml");
        }
        return apsInterstitialStyle;
    }

    /**
     * Any meta-data type is returned as its string form; an absent key, or a null context, gives
     * null.
     */
    public static String getMetaValue(Context context, String key) {
        Object object = SystemInfoUtils.getMetaData(context, key);
        if (object == null) {
            return null;
        }
        return String.valueOf(object);
    }

    /**
     * Receives the APS load result that the load methods pass on.
     */
    public interface ApsAdCallback {
        /**
         * 广告加载成功
         */
        void onSuccess(DTBAdResponse response);

        /**
         * 广告加载失败
         */
        void onFailure(AdError error);
    }
}

package com.adsdk.android.ads.base;

import android.view.ViewGroup;

import com.adsdk.core.AdDisplay;

/**
 * 广告SDK横幅
 */
public interface IBannerAd extends AdDisplay {

    /**
     *  隐藏横幅
     */
    @Override
    void hidAd();

    /**
     *  显示横幅
     * @param container 广告占位
     */
    @Override
    void showAd(ViewGroup container);

    /**
     *  根据placement显示横幅
     * @param container 广告占位
     */
    void showAd(ViewGroup container, String placement);

    /**
     * Starts automatic refreshing of this banner; stopAutoRefresh ends it.
     */
    void startAutoRefresh();

    void stopAutoRefresh();

}

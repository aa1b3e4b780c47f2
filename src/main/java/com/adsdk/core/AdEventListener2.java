/*
 * Adds optional ad start and end playback callbacks that default to doing nothing.
 */
package com.adsdk.core;

public interface AdEventListener2 extends AdEventListener {
    /**
     * 广告开始播放
     */
    default void onAdStarted() {
    }

    /**
     * 广告播放结束
     */
    default void onAdEnded() {
    }
}

/*
 * Sends events to an optional plugin class found through reflection. The lazily created singleton
 * looks the class up once, in its constructor. On each trackEvent, if TA logging is enabled in
 * OxAdSdkManager and the class was found, it reads the class's static INSTANCE field and calls its
 * trackEvent(Context, String, Bundle). Reflection failures are logged, not thrown.
 */
package com.adsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OxTaPluginBridge {
    public static volatile OxTaPluginBridge instance;
    // OxTAPlugin 的类对象
    public Class<?> pluginClass;

    public OxTaPluginBridge() {
        // If the class is absent, pluginClass stays null and every trackEvent returns early.
        try {
            // 尝试加载 OxTAPlugin 类
            pluginClass = Class.forName("com.adsdk.oxtaplugin.OxTAPlugin");
        } catch (ClassNotFoundException e) {
            // 如果类不存在，记录调试日志
            AdLogger.logDebug("OxTAPlugin not found");
        }
    }

    public static OxTaPluginBridge getInstance() {
        if (instance == null) {
            synchronized (OxTaPluginBridge.class) {
                if (instance == null) {
                    instance = new OxTaPluginBridge();
                }
            }
        }
        return instance;
    }

    public void trackEvent(String eventName, Bundle values) {
        if (!OxAdSdkManager.getInstance().isLogTaEvent()) {
            return;
        }
        if (pluginClass == null) {
            return;
        }

        try {
            // 调用 OxTAPlugin 的 trackEvent 方法
            Context context = OxAdSdkManager.getInstance().getContext();
            // The static field is read with a null receiver, and the method is looked up again on
            // every call.
            Object instance = pluginClass.getField("INSTANCE").get(null);
            Method method = pluginClass.getDeclaredMethod("trackEvent", Context.class, String.class, Bundle.class);
            method.invoke(instance, context, eventName, values);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            // 如果发生异常，记录错误日志
            AdLogger.logError("Internal error in OxTAPlugin:" + e);
        }
    }
}

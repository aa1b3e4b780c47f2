/*
 * Keeps a game level in memory, backed by the "PrilaRen_common_key_values" preferences file, in a
 * lazily created singleton. init must be called with a context before anything is stored. Before
 * init, getGameLevel returns 0 and setGameLevel changes nothing.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class GameLevelStore {

    /**
     * Starts at 0 and is replaced by the stored value in init.
     */
    public int gameLevel = 0;

    // 单例实例
    public static volatile GameLevelStore instance;

    // SharedPreferences相关变量
    public SharedPreferences preferences;
    public boolean initialized;

     // 线程安全的单例获取方法
    public static GameLevelStore getInstance() {
        if (instance == null) {
            synchronized (GameLevelStore.class) {
                if (instance == null) {
                    instance = new GameLevelStore();
                }
            }
        }
        return instance;
    }

     // 初始化方法
    public void init(Context context) {
        // Repeated calls are ignored, so a later context neither reloads the level nor changes the
        // preferences file.
        if (initialized) return;

        // 初始化偏好存储
        preferences = context.getSharedPreferences("PrilaRen_common_key_values", Context.MODE_PRIVATE);
        loadGameLevel();
        initialized = true;
    }

     // 从存储中加载游戏等级
    public final void loadGameLevel() {
        // The preferences field must already be set by init, because this method dereferences it.
        gameLevel = preferences.getInt("game_level", 0);
    }

     // 设置游戏等级
    public void setGameLevel(int level) {
        // An unchanged level skips the write. Before init both the memory value and the stored
        // value stay as they are.
        if (gameLevel != level) {
            if (preferences != null) {
                this.gameLevel = level;
                preferences.edit()
                        .putInt("game_level", level)
                        .apply();
            }
        }
    }

    // 获取游戏等级
    public int getGameLevel() {
        return gameLevel;
    }

}

package com.norvomex.module.applock.theme.models;

/**
 * Process-wide single instance of Module, created eagerly at class load.
 */
public class AppLockModule extends Module {
    private static AppLockModule instance = new AppLockModule();

    public static AppLockModule getInstance() {
        return instance;
    }
}

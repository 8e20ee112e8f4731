/*
 * Holds the debug switch that AppInitializer passes to OnlineConfig.setDebug.
 */
package com.zenmelin.lrs;

/**
 * <p>Debug配置
 */

public final class DebugFlags {

    public static final Boolean DEBUG = false;
}

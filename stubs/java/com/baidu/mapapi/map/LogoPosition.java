/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.LogoPosition), which is not served
 * by any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

/**
 * Where MapView draws the map's logo.
 */
public enum LogoPosition {
    logoPostionRightTop
}

package com.taobao.weex;

import course.lf.app.BuildConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * State that the pages share: the live page instances, newest last, and the app's channel and
 * version.
 */
public class AppData {
    /**
     * AbstractWeexActivity adds each page instance on create and removes it on destroy.
     */
    public static List<WXSDKInstance> pushList = new ArrayList<WXSDKInstance>();
    public static String channelName = "";
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
}

/*
 * Shared static list where photo screens register themselves so they can be finished together.
 */
package net.telvonix.mobile.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照相关界面的集合，返回测项列表时一起结束。
 */
public class PublicWay {

    public static List<Activity> activityList = new ArrayList<Activity>();

}

package com.alibaba.doraemon.impl.statistics;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射取得控件当前的OnClickListener
 */
public class EasyTraceClickUtil {

    private static final EasyTraceClickUtil sInstance = new EasyTraceClickUtil();

    public static EasyTraceClickUtil getInstance() {
        return sInstance;
    }

    public View.OnClickListener getOnClickListener(View view) {
        try {
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Field field = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            return (View.OnClickListener) field.get(listenerInfo);
        } catch (Exception e) {
            return null;
        }
    }
}

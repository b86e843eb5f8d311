package com.ixnovik.ems._util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    /**
     * All keys share one private preference file with this name.
     */
    private static final String PREF_NAME = "com.ixnovik.ems";

    public static final String PHONE_NUM = "PHONE_NUM";
    public static final String VALID_NUM = "VALID_NUM";
    public static final String EMP_NO = "EMP_NO";
    public static final String ANDROID_ID = "ANDROID_ID";

    /**
     * String key value pair data 담기
     *
     * @param key   key
     * @param value value
     */
    public static void put(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE); // pref reference 생성
        SharedPreferences.Editor editor = pref.edit(); //pref 수정을를 위한 editor 생성
        editor.putString(key, value); // pref 저장
        // commit() writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    /**
     * Boolean key value pair data 담기
     *
     * @param key   key
     * @param value value
     */
    public static void put(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE); // pref reference 생성
        SharedPreferences.Editor editor = pref.edit(); //pref 수정을를 위한 editor 생성
        editor.putBoolean(key, value); // pref 저장
        editor.commit();
    }

    /**
     * Int key value pair data 담기
     *
     * @param key   key
     * @param value value
     */
    public static void put(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE); // pref reference 생성
        SharedPreferences.Editor editor = pref.edit(); //pref 수정을를 위한 editor 생성
        editor.putInt(key, value); // pref 저장
        editor.commit();
    }


    /**
     * String 데이터 가져오기
     *
     * @param key          key
     * @param defaultValue default value
     * @return String data
     */
    public static String getValue(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE); // pref reference 생성

        try {
            return pref.getString(key, defaultValue);
        } catch (Exception e) {
            // If the key holds a different type, getString throws, and the default is returned
            // instead.
            return defaultValue;
        }
    }

    /**
     * int 데이터 가져오기
     *
     * @param key          key
     * @param defaultValue default value
     * @return int data
     */
    public static int getValue(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE); // pref reference 생성

        try {
            return pref.getInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Boolean 데이터 가져오기
     *
     * @param key          key
     * @param defaultValue default value
     * @return Boolean
     */
    public static boolean getValue(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE); // pref reference 생성

        try {
            return pref.getBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * shared preference clear
     */
    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE); // pref reference 생성
        SharedPreferences.Editor editor = pref.edit(); //pref 수정을를 위한 editor 생성
        // Removes every key in the file, including the stored phone number that WebViewActivity
        // checks.
        editor.clear();
        editor.commit();
    }

}

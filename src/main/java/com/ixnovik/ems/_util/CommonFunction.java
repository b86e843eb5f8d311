/*
 * Static helpers for dialogs, null-or-blank checks, safe int parsing, query-string lookup, left
 * padding, and formatting and picking dates and times on a Button. The date and time helpers share
 * the static mYear through mMinute fields, and a picker's listener writes back into them before
 * updateDisplay renders "yyyy-MM-dd" or "H:m" text.
 */
package com.ixnovik.ems._util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ixnovik.ems.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CommonFunction {

    /**
     * Shows a dialog that back cannot cancel; its close button only dismisses it.
     */
    public static void messageDialog(Context context, String messages) {
        new AlertDialog.Builder(context)
                .setTitle("알림")
                .setMessage(messages)
                .setIcon(R.mipmap.ic_launcher_round)
                .setPositiveButton("닫기", null)
                .setCancelable(false)
                .show();
    }

    /**
     * String to Integer, null이면 0 반환
     */
    public static int strToint(String s) {
        // Blank or unparsable input gives 0. Integer.parseInt does not trim, so " 12 " also yields
        // 0, while "12" yields 12.
        try {
            if (isEmpty(s))
                return 0;
            else
                return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * True for null, a string that is blank after trim, or an empty Map, List or Object array; any
     * other type, including primitive arrays, is never treated as empty.
     */
    public static boolean isEmpty(Object object) {
        if (object == null){
            return true;
        }else if (object instanceof String && ((String)object).trim().length() == 0) {
            return true;
        }else if (object instanceof Map<?,?>) {
            return ((Map<?,?>)object).isEmpty();
        }else if (object instanceof List<?>) {
            return ((List<?>)object).isEmpty();
        }else if (object instanceof Object[]) {
            return (((Object[])object).length == 0);
        }else{
            return false;
        }
    }

    /**
     * Shared by printNow, DialogDatePicker and its listeners, so each call overwrites the values
     * left by the one before.
     */
    static int mYear,mMonth,mDay,mHour,mMinute;
    static Button OnDate_DatePick,OnTime_DatePick;


    public static String printNow(String type){
        Calendar today = Calendar.getInstance();		// today 객체(이른바 인스턴스)를 얻어와서
        mYear = today.get(Calendar.YEAR);				// 연도 얻고
        mMonth =  today.get(Calendar.MONTH);			// 월 얻고, Calendar에서는 월이 0부터 시작함
        mDay =  today.get(Calendar.DAY_OF_MONTH);		// 일 얻고
        mHour =  today.get(Calendar.HOUR_OF_DAY);		// 시간 얻고
        mMinute =  today.get(Calendar.MINUTE);			// 분 얻고
        // "D" gives a zero-padded date, so a zero-based month 2 with day 5 becomes "...-03-05".
        // "T" gives unpadded time, so hour 9 minute 5 gives "9:5". Any other type gives "".
        if(type == "D"){
            // 리턴할 String 생성, 월은 0이 1월을 의미하기 때문에 1을 더해준다.
            String Now =String.format("%d-%d-%d",mYear,mMonth+1,mDay);
            String[] date_tmp;
            date_tmp = Now.split("-");
            return date_tmp[0]+"-"+lPad(date_tmp[1],2,"0")+"-"+lPad(date_tmp[2],2,"0");
        }else if(type == "T"){
            return String.format("%d:%d",mHour,mMinute);
        }else{
            return "";
        }
    }

    public static void DialogDatePicker(Button DatePick, Activity activity, String type){
        Calendar today = Calendar.getInstance();		// today 객체(이른바 인스턴스)를 얻어와서
        mYear = today.get(Calendar.YEAR);				// 연도 얻고
        mMonth =  today.get(Calendar.MONTH);			// 월 얻고, Calendar에서는 월이 0부터 시작함
        mDay =  today.get(Calendar.DAY_OF_MONTH);		// 일 얻고
        mHour =  today.get(Calendar.HOUR_OF_DAY);		// 시간 얻고
        mMinute =  today.get(Calendar.MINUTE);			// 분 얻고

        // Seeds the picker from the button's text when it holds a date or time, and falls back to
        // now otherwise. Text containing "-" must be numeric year-month-day, and text containing
        // ":" numeric hour:minute, or parsing throws.
        if(DatePick.getText().toString().indexOf("-")!=-1){		// DatePick의 현재 형식에서 년과 월 일을 알아낸다.
            String[] date_tmp;
            date_tmp = DatePick.getText().toString().split("-");
            mYear = Integer.parseInt(date_tmp[0]);
            // Shown months are one-based while Calendar and DatePickerDialog are zero-based, so
            // "03" becomes 2.
            mMonth = Integer.parseInt(date_tmp[1])-1;
            mDay = Integer.parseInt(date_tmp[2]);
        }else if(DatePick.getText().toString().indexOf(":") != -1){
            String[] Time_tmp;
            Time_tmp = DatePick.getText().toString().split(":");
            mHour = Integer.parseInt(Time_tmp[0]);
            mMinute= Integer.parseInt(Time_tmp[1]);
        }
        if(type == "D"){
            DatePickerDialog.OnDateSetListener onDateDialog = new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear =year;
                    mMonth = monthOfYear;
                    mDay =dayOfMonth;
                    updateDisplay(DatePick,"D",mYear, mMonth, mDay, mHour, mMinute);
                }
            };
            new DatePickerDialog(activity, onDateDialog, mYear, mMonth, mDay).show();
        }else if(type == "T"){
            TimePickerDialog.OnTimeSetListener onTimeDialog = new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker tp, int hour, int min){
                    mHour = hour;
                    mMinute = min;
                    updateDisplay(DatePick,"T",mYear, mMonth, mDay, mHour, mMinute);
                }
            };
            // The false argument opens the time picker in 12-hour mode; the chosen hour still
            // arrives as 0-23.
            new TimePickerDialog(activity, onTimeDialog, mHour, mMinute, false).show();
        }

    }

    /**
     * These parameters hide the static fields of the same names; only the values passed in are
     * rendered. The text size is set to 14 for every type.
     */
    public static void updateDisplay(Button DatePick,String type,int mYear,int mMonth,int mDay,int mHour,int mMinute) {
        // 날짜를 나타낼 문자열 구성, 월은 0부터 시작하므로 1을 더해준다.
        if(type == "D"){
            String Now =String.format("%d-%d-%d",mYear,mMonth+1,mDay);
            String[] date_tmp;
            date_tmp = Now.split("-");
            DatePick.setText(date_tmp[0]+"-"+lPad(date_tmp[1],2,"0")+"-"+lPad(date_tmp[2],2,"0"));
        }else if(type == "T"){
            DatePick.setText(String.format("%d:%d", mHour, mMinute));
        }

        DatePick.setTextSize(14);
    }

    /** * 공통 함수 */
    public static String PramSearch(String param, String s) {
        // Returns the value of the first "&"-separated pair whose key is exactly s, or "" if none
        // matches; e.g. ("a=1&b=2", "b") gives "2".
        String p[] = param.split("&");
        String rtr = "";
        for (int i = 0; i < p.length; i++) {
            if (p[i].startsWith(s + "=")) {
                rtr = p[i].substring(p[i].indexOf('=') + 1);
                break;
            }
        }
        return rtr;
    }
    /*LPAD*/
    public static String lPad(String str, int len, String fillChar) {
        // Length is counted in bytes of the default charset, so a multi-byte character counts as
        // more than one position.
        int length = str.getBytes().length;  //일반적인 char는 전부 1byte로 처리.
        System.out.println(length);

        // Prepends fillChar until the byte length reaches len; e.g. ("7", 2, "0") gives "07", and
        // a string already at or over len is returned unchanged.
        int fillLength = len - length;
        for(int i=0; i < fillLength; i++){
            str = fillChar + str;
        }

        return str;
    }
}

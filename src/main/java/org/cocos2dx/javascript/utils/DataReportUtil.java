/*
 * Packs an event code and up to five name/value string pairs into a HashMap, hands both to
 * a_2.a().a, then writes the code and pairs to the Android info log under one tag. The overloads
 * differ only in how many pairs they take, and none keeps state between calls.
 */
package org.cocos2dx.javascript.utils;

import android.util.Log;

import com.b.a.a.a.a_2;

import java.util.HashMap;
import java.util.Map;

public class DataReportUtil {

    public static void DataReport0(String code){
        // No parameter map is built for this overload; null is passed in its place.
        a_2.a().a(code,null);
        Log.i("Kestrelwood","自采数据上报:"+code);
    }

    public static void DataReport1(String code,String name1,String value1){
        Map<String,String> params=new HashMap<String,String>();
        params.put(name1,value1);
        a_2.a().a(code,params);
        Log.i("Kestrelwood","自采数据上报:"+code+" 参数为："+name1+": "+value1);
    }

    public static void DataReport3(String code,String name1,String value1,String name2,String value2,String name3,String value3){
        Map<String,String> params=new HashMap<String,String>();
        // HashMap keeps one entry per key, so equal names collapse: name1 = name2 = "lv" with
        // values "1" and "2" sends only lv=2, while the log line still prints both pairs.
        params.put(name1,value1);
        params.put(name2,value2);
        params.put(name3,value3);
        a_2.a().a(code,params);
        Log.i("Kestrelwood","自采数据上报:"+code+" 参数1为："+name1+": "+value1+"参数2为："+name2+": "+value2+"参数3为："+name3+": "+value3);
    }

    public static void DataReport5(String code,String name1,String value1,String name2,String value2,String name3,String value3,String name4,String value4,String name5,String value5){
        Map<String,String> params=new HashMap<String,String>();
        params.put(name1,value1);
        params.put(name2,value2);
        params.put(name3,value3);
        params.put(name4,value4);
        params.put(name5,value5);
        a_2.a().a(code,params);
        Log.i("Kestrelwood","自采数据上报:"+code+" 参数1为："+name1+": "+value1+"参数2为："+name2+": "+value2+"参数3为："+name3+": "+value3+"参数4为："+name4+": "+value4+"参数5为："+name5+": "+value5);

    }




}

/*
 * Wraps one SharedPreferences file behind a process-wide instance. It offers typed getters and
 * setters, objects and lists stored as Gson JSON strings, and recordEvent, which appends usage
 * records to the "maidian" list. Every write uses its own editor and commit, so each call persists
 * synchronously on the calling thread. The preference handle is static and set by the first
 * construction; after that, getInstance returns the same object whatever context is passed.
 */
package com.drarovik.burn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.MaiDianBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class PrefsStore {

    private String prefsName = "DRAROVIK";
    private static PrefsStore instance;
    /**
     * Static, and its null state marks whether the store has been built; both getInstance
     * overloads test it.
     */
    private static SharedPreferences prefs;
    private Gson gson;

    private PrefsStore(Context context) {
        String packageName = com.tencent.open.utils.Global.getPackageName();
        // The name "com.drarovik.burn" maps to the "DRAROVIK" file; any other returned name is used as
        // the file name itself.
        if (packageName.equals("com.drarovik.burn")) {
            prefsName = "DRAROVIK";
        } else {
            prefsName = packageName;
        }

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static PrefsStore getInstance(Context context) {
        if (prefs == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public static PrefsStore getInstance() {
        if (prefs == null) {
            // Falls back to the application-wide context from App.
            instance = new PrefsStore(App.requireContext());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getString(String key) {
        // A missing key reads as an empty string here, not null.
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putObject(String key, Object value) {
        String json = gson.toJson(value);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Returns null for a missing key, which is read as null and rejected by ListUtils.isEmpty, or
     * when Gson cannot parse the text as clazz.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = prefs.getString(key, null);
        if (ListUtils.isEmpty(json))
            return null;
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 储存类的集合， List 不能混存
     * @param key
     * @param value
     */
    public <T> void putList(String key,List<T> value){
        SharedPreferences.Editor editor = prefs.edit();
        // A null or empty list is stored as an empty string, which getList reads back as an empty
        // list.
        if(value==null || value.size()==0){
            editor.putString(key,"");
        }else{
            editor.putString(key,gson.toJson(value));
        }
        editor.commit();
    }

    /**
     * 取出类的集合，需要指定取的类型
     * @param key
     * @param clazz
     */
    public <T> List<T> getList(String key, Class<T> clazz){
        List<T> list=new ArrayList<T>();
        String json=prefs.getString(key,null);
        // Elements are parsed one by one against clazz, so a stored list must hold a single type.
        // A parse failure stops the loop, and the items read so far are returned.
        if(TextUtils.isEmpty(json))
            return  list;
        try {
            JsonParser parser=new JsonParser();
            JsonArray array = parser.parse(json).getAsJsonArray();
            for(JsonElement element : array){
                T item = gson.fromJson(element , clazz);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // 缓存日志
    public static void recordEvent(String module, String stayDuration) {
        // Seconds since the epoch, stored as text.
        long logTime = System.currentTimeMillis()/1000;
        MaiDianBean maiDianBean = new MaiDianBean();
        // The user id is "0" when ListUtils.isEmpty reports the agency id empty; otherwise the uid
        // is recorded.
        if (ListUtils.isEmpty(App.getAgencyId()))
            maiDianBean.setUser_id("0");
        else
            maiDianBean.setUser_id(App.getUid());
        maiDianBean.setStay_duration(stayDuration);
        maiDianBean.setCreate_time(""+logTime);
        maiDianBean.setModule(module);
        maiDianBean.setVersion(""+App.getInstance().getVersionCode());
        // The whole list is read, extended by one record and written back, so the stored JSON
        // grows by one record per call.
        List<MaiDianBean> list=PrefsStore.getInstance().getList("maidian",MaiDianBean.class);
        list.add(maiDianBean);
        PrefsStore.getInstance().putList("maidian",list);
    }
}

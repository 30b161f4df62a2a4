/*
 * Wraps one private SharedPreferences file chosen by the name given to the constructor, opening it
 * from the stored context on each call and committing every write synchronously. Besides strings
 * and booleans, it stores whole objects through Java serialization encoded as Base64 text, which
 * getObject reads back. The location and user/channel helpers instead use the platform default
 * preferences of the context passed in, so their data is not in the named file. The typed getValue
 * supports only a fixed set of boxed types.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtils {
    /**
     * Only getValue checks this for null before use.
     */
    Context context;
    String name;
    public SharedPreferencesUtils(Context context, String name) {
        this.context = context;
        this.name = name;
    }
    //获取sp中所存储的相应键值
    public <T> T getValue(String key, Class<T> mClass){
        // Throws a RuntimeException when built with a null context instead of returning a default.
        if (context != null){
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return getValue(key, mClass, sp);
        }
        throw new RuntimeException("请先调用带有context，name参数的构造！");
    }

    //使用SharedPreferences来存储对象
    public void setObject(String key, Object object){
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // The object must be Serializable, otherwise writeObject throws an IOException that is
            // printed and nothing is stored.
            oos.writeObject(object);
            // Base64.DEFAULT output may contain line breaks, which the matching Base64.DEFAULT
            // decode in getObject accepts.
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, objectVal);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }

                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //使用Sharedpreferences获取存储对象
    public <T> T getObject(String key, Class<T> mClass){
        T mData = null;
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key, corrupt data or an unknown class all yield null. The cast is unchecked,
        // so a wrong type only fails where the caller uses the result.
        if(sp.contains(key)){
            String objectVal = sp.getString(key, null);
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                mData = (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }

                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mData;
    }

    private <T> T getValue(String key, Class<T> mClass, SharedPreferences sp) {
        // 按类型判断：Integer、Boolean 等没有无参构造，不能用 newInstance
        if (mClass == Integer.class){
            return (T)Integer.valueOf(sp.getInt(key,0));
        }
        if (mClass == String.class){
            return (T)sp.getString(key,"");
        }
        if (mClass == Boolean.class){
            return (T) Boolean.valueOf(sp.getBoolean(key,false));
        }
        if (mClass == Long.class){
            return (T) Long.valueOf(sp.getLong(key,0));
        }
        if (mClass == Float.class){
            return (T) Float.valueOf(sp.getFloat(key,0));
        }
        Log.e("system","无法找到" + key + "对应的值");
        return null;
    }

    /**
     * 返回上一次定位点的经纬度信息
     * @return
     *
     */
    public double[] loadLastLocation(Context mContext){
        // Reads the default preferences of the given context, not the named file, so the location
        // lives outside this instance's store.
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        double[] locations=new double[2];
        String Latitude=sp.getString("Latitude", "");
        String Longitude=sp.getString("Longitude", "");

        // Both strings must be non-blank and parse as doubles. For example, "1.5" and "2.5" give
        // {1.5, 2.5}, while a blank or unparsable value returns null rather than a partial array.
        if(!"".equalsIgnoreCase(Latitude.trim())&&!"".equalsIgnoreCase(Longitude.trim())){
            try {
                locations[0]=Double.valueOf(Latitude);
                locations[1]=Double.valueOf(Longitude);
            } catch (Exception e) {
                e.printStackTrace();
                locations=null;
            }
        }else{
            locations=null;
        }

        return locations;
    }

    public boolean getBaiduBindStatu(){
        SharedPreferences sp =
                context.getSharedPreferences(name, Context.MODE_PRIVATE);

        // Defaults to true, so push counts as enabled until false is saved in this named file.
        return sp.getBoolean("usePush", true);
    }
    /**
     * 保存是否使用百度推送服务
     *
     * @param context
     * @param flag
     *
     */
    public void saveBaiduBindStatu(Context context,boolean flag){
        // Uses the constructor's context and name, so the context argument plays no part.
        SharedPreferences sp =
                this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("usePush", flag);
        editor.commit();
    }

    public void saveUseridAndChannelId(Context context, String userId, String channelId){
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userId", userId);
        editor.putString("channelId", channelId);
        editor.commit();
    }


    public String[] getUseridAndChannelId(Context context){
        String s[] = new String[2];
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        s[0] = sp.getString("userId", "");
        s[1] = sp.getString("channelId", "");
        return s;
    }

    public String getStringByKey(String key,String defaultValue){
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key,defaultValue);
    }
    public boolean getBooleanByKey(String key,boolean defaultValue){
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getBoolean(key,defaultValue);
    }
    /**
     * Each setter commits right away, so the value is written when the call returns.
     */
    public void setStringByKey(String key,String value){
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public void setBooleanByKey(String key,boolean value){
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    //删除Sharedpreferences文件中某一个Key值以及对应的Value值
    public void remove(String key) {
        // Removes only this key from the named file, leaving other keys untouched.
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public void clear(Context context){
        // Opens the file with the given context but the stored name, then deletes every key in it.
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}

/*
 * Backs the native engine's persistence strategy with one private SharedPreferences file;
 * EngineImpl also stores its auto sign-in flag through it.
 */
package com.evrizo.engine.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrizo.engine.PersistenceStrategy;

/**
 * Stores engine settings in the "EngineSettings" SharedPreferences of the given context.
 */

public class PersistenceStrategyImpl extends PersistenceStrategy {

    private Context context;
    private SharedPreferences mPersistence;

    public PersistenceStrategyImpl(Context context){
        this.context = context;
        mPersistence = context.getSharedPreferences("EngineSettings", Context.MODE_PRIVATE);
    }
    @Override
    public boolean readBoolValue(String key) {
        // Missing keys read as false, -1 or an empty string, which cannot be told apart from
        // stored values; hasValueForKey is what separates the two.
        return mPersistence.getBoolean(key, false);
    }

    @Override
    public int readIntValue(String key) {
        return mPersistence.getInt(key, -1);
    }

    @Override
    public String readStringValue(String key) {
        return mPersistence.getString(key, "");
    }

    @Override
    public void writeBoolValue(String key, boolean value) {
        SharedPreferences.Editor edit = mPersistence.edit();
        edit.putBoolean(key, value);
        // commit() writes to disk synchronously and blocks the calling thread until it finishes;
        // the int and string writers behave the same way.
        edit.commit();
    }

    @Override
    public void writeIntValue(String key, int value) {
        SharedPreferences.Editor edit = mPersistence.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    @Override
    public void writeStringValue(String key, String value) {
        SharedPreferences.Editor edit = mPersistence.edit();
        edit.putString(key, value);
        edit.commit();
    }

    @Override
    public boolean hasValueForKey(String key) {
        return mPersistence.contains(key);
    }
}

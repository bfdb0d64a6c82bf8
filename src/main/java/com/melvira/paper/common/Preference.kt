/*
 * Backs a Kotlin delegated property with the SharedPreferences file paper_preference: reads pick
 * the typed getter from the default's runtime type, writes pick the setter from the value's type.
 * App.CONTEXT must be set before the first read or write.
 */
package com.melvira.paper.common

import android.content.Context
import android.content.SharedPreferences
import com.melvira.paper.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's preference file under name; Boolean, String, Int and Long values.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Opened lazily on the first read or write, so the delegate itself may be created before
     * App.CONTEXT is set.
     */
    private val prefs: SharedPreferences by lazy {
        App.CONTEXT.getSharedPreferences("paper_preference", Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // Any other default type, e.g. Float, throws on every read.
        when (default) {
            is Boolean -> getBoolean(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            else -> throw IllegalArgumentException("unsupported preference type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        // apply() saves in the background, while later reads through the same SharedPreferences
        // see the value at once.
        when (value) {
            is Boolean -> putBoolean(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            else -> throw IllegalArgumentException("unsupported preference type")
        }.apply()
    }
}

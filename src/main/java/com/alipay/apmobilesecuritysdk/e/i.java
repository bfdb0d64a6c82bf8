/*
 * Holds process-wide static state: a string cache in f, whose keys all carry the "apdidTokenCache"
 * prefix, and five string fields a_4, b, c, d and e. The a overloads fill the fields from a b or
 * c_2 object. g copies them out into a new c_2, and h() empties the cache and resets every field
 * to the empty string. The freshness check a(Context, String) reads its duration and timestamp
 * through class h rather than this state.
 */
package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;

import com.alipay.security.mobile.module.a.a_2;

import java.util.HashMap;
import java.util.Map;

public final class i
{
  public static Map<String, String> f = new HashMap<>();
  public static String a_4 = "";
  public static String b = "";
  public static String c = "";
  public static String d = "";
  public static String e = "";

  /**
   * Builds the same prefixed key as a(String, String), so a lookup only finds values stored there.
   * A missing key, or a value that a_2.b rejects, yields the empty string, never null.
   */
  public static synchronized String a(String key)
  {
    String cacheKey = "apdidTokenCache" + key;
    if (f.containsKey(cacheKey))
    {
      String token = f.get(cacheKey);
      if (a_2.b(token))
        return token;
    }
    return "";
  }

  public static synchronized void a()
  {
  }

  /**
   * Copies only a, b and c from the argument. d and e keep their previous values, while the c_2
   * overload also sets them. A null argument changes nothing.
   */
  public static synchronized void a(b data)
  {
    if (data != null)
    {
      a_4 = data.a;
      b = data.b;
      c = data.c;
    }
  }

  public static synchronized void a(c_2 snapshot)
  {
    if (snapshot != null)
    {
      a_4 = snapshot.a;
      b = snapshot.b;
      d = snapshot.d;
      e = snapshot.e;
      c = snapshot.c;
    }
  }

  public static synchronized void a(String key, String value)
  {
    String cacheKey = "apdidTokenCache" + key;
    if (f.containsKey(cacheKey))
      f.remove(cacheKey);
    // After the remove, the put leaves exactly one entry holding the new value, which may be null.
    f.put(cacheKey, value);
  }

  // True while the last update for the key is younger than the configured duration (one day by default).
  public static synchronized boolean a(Context context, String key)
  {
    long duration = 86400000L;
    try
    {
      long configured = h.a(context);
      // A negative configured value, or an exception from the lookup, keeps the one-day default.
      if (configured >= 0L)
        duration = configured;
    }
    catch (Throwable ignored)
    {
      // keep the default duration
    }
    try
    {
      // Example: with a duration of 3600000 and a stored time 5000000 ms ago, 5000000 is not below
      // 3600000, so the result is false. Math.abs makes a time ahead of now count by its distance
      // as well. An exception here is reported and also yields false.
      if (Math.abs(System.currentTimeMillis() - h.h(context, key)) < duration)
        return true;
    }
    catch (Throwable error)
    {
      com.alipay.apmobilesecuritysdk.c.a.a(error);
    }
    return false;
  }

  public static synchronized String b()
  {
    return a_4;
  }

  public static void b(String value)
  {
    a_4 = value;
  }

  public static synchronized String c()
  {
    return b;
  }

  public static void c(String value)
  {
    b = value;
  }

  public static synchronized String d()
  {
    return d;
  }

  public static void d(String value)
  {
    c = value;
  }

  public static synchronized String e()
  {
    return e;
  }

  public static void e(String value)
  {
    d = value;
  }

  public static synchronized String f()
  {
    return c;
  }

  public static void f(String value)
  {
    e = value;
  }

  public static synchronized c_2 g()
  {
    return new c_2(a_4, b, c, d, e);
  }

  public static void h()
  {
    f.clear();
    a_4 = "";
    b = "";
    d = "";
    e = "";
    c = "";
  }
}

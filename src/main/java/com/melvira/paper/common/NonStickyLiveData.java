package com.melvira.paper.common;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;

/**
 * LiveData whose observers registered through observe() get only values set after they subscribe,
 * not the value already held.
 */
public class NonStickyLiveData<T> extends LiveData<T> {

     @Override
     public void observe(LifecycleOwner owner, Observer<? super T> observer) {
          try {
              // Align the new observer's last version with the current data version so it does not receive the sticky value
              Class<?> classLiveData = getClass().getSuperclass();
              Field fieldVersion = classLiveData.getDeclaredField("mVersion");
              fieldVersion.setAccessible(true);
              // Reflection reads LiveData internals by field name; if a field is missing or
              // renamed, the exception is caught and the observer is left with ordinary sticky
              // delivery.
              int mVersion = fieldVersion.getInt(this);
              // An owner that is already started activates the new wrapper inside super.observe,
              // before it is aligned below; while it is added, the data reads as never set.
              fieldVersion.setInt(this, -1);
              try {
                  super.observe(owner, observer);
              } finally {
                  fieldVersion.setInt(this, mVersion);
              }

              Field fieldObservers = classLiveData.getDeclaredField("mObservers");
              fieldObservers.setAccessible(true);
              Object objectObservers = fieldObservers.get(this);
              // mObservers is a SafeIterableMap in insertion order, so newest() returns the
              // wrapper that super.observe just added; this step depends on that call coming
              // first.
              Object objectWrapper = ((SafeIterableMap) objectObservers).newest().getValue();
              Class<?> classObserverWrapper = objectWrapper.getClass().getSuperclass();
              Field fieldLastVersion = classObserverWrapper.getDeclaredField("mLastVersion");
              fieldLastVersion.setAccessible(true);
              fieldLastVersion.set(objectWrapper, mVersion);
          } catch (Exception e) {
              e.printStackTrace();
              // Adds the observer if the failure came before it was added; a second call for the
              // same owner does nothing.
              super.observe(owner, observer);
          }

     }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}

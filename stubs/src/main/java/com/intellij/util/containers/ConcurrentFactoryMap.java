// Stand-in for the IntelliJ Platform class ConcurrentFactoryMap: a concurrent map computing a missing value on get.
package com.intellij.util.containers;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class ConcurrentFactoryMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
  private static final Object NULL = new Object();

  private final ConcurrentMap<K, Object> myMap;
  private final Function<? super K, ? extends V> myComputeValue;

  @SuppressWarnings("unchecked")
  private ConcurrentFactoryMap(@NotNull Function<? super K, ? extends V> computeValue,
                               @NotNull Supplier<? extends ConcurrentMap<K, V>> mapCreator) {
    myComputeValue = computeValue;
    myMap = (ConcurrentMap<K, Object>)mapCreator.get();
  }

  @NotNull
  public static <K, V> ConcurrentMap<K, V> create(@NotNull Function<? super K, ? extends V> computeValue,
                                                  @NotNull Supplier<? extends ConcurrentMap<K, V>> mapCreator) {
    return new ConcurrentFactoryMap<>(computeValue, mapCreator);
  }

  @SuppressWarnings("unchecked")
  private static <V> V unwrap(Object value) {
    return value == NULL ? null : (V)value;
  }

  private static Object wrap(Object value) {
    return value == null ? NULL : value;
  }

  @Override
  @SuppressWarnings("unchecked")
  public V get(Object key) {
    Object value = myMap.get(key);
    if (value == null) {
      Object computed = wrap(myComputeValue.apply((K)key));
      Object previous = myMap.putIfAbsent((K)key, computed);
      value = previous != null ? previous : computed;
    }
    return unwrap(value);
  }

  @Override
  public V put(K key, V value) {
    return unwrap(myMap.put(key, wrap(value)));
  }

  @Override
  public V remove(Object key) {
    return unwrap(myMap.remove(key));
  }

  @Override
  public V putIfAbsent(@NotNull K key, V value) {
    return unwrap(myMap.putIfAbsent(key, wrap(value)));
  }

  @Override
  public boolean remove(@NotNull Object key, Object value) {
    return myMap.remove(key, wrap(value));
  }

  @Override
  public boolean replace(@NotNull K key, @NotNull V oldValue, @NotNull V newValue) {
    return myMap.replace(key, wrap(oldValue), wrap(newValue));
  }

  @Override
  public V replace(@NotNull K key, @NotNull V value) {
    return unwrap(myMap.replace(key, wrap(value)));
  }

  @NotNull
  @Override
  public Set<Entry<K, V>> entrySet() {
    // This entrySet is a new HashSet built on each call, not the backed view the Map contract asks
    // for, so removals through it never reach the map and later map changes don't show in it;
    // AbstractMap methods built on entrySet, such as size, scan this copy.
    Set<Entry<K, V>> result = new HashSet<>();
    for (Map.Entry<K, Object> entry : myMap.entrySet()) {
      result.add(new SimpleImmutableEntry<>(entry.getKey(), unwrap(entry.getValue())));
    }
    return result;
  }
}

// Stand-in for the IntelliJ Platform class ContainerUtil: collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Pair;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  @NotNull
  public static <T> List<T> filter(@NotNull Collection<? extends T> collection, @NotNull Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.test(t)) result.add(t);
    }
    return result;
  }

  @NotNull
  public static <K, V> Map<K, V> filter(@NotNull Map<K, ? extends V> map, @NotNull Predicate<? super K> keyFilter) {
    Map<K, V> result = new LinkedHashMap<>();
    map.forEach((k, v) -> {
      if (keyFilter.test(k)) result.put(k, v);
    });
    return result;
  }

  @NotNull
  public static <T, V> List<V> map(@NotNull Collection<? extends T> collection, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) {
      result.add(mapping.apply(t));
    }
    return result;
  }

  @NotNull
  public static <T, V> List<V> mapNotNull(@NotNull Collection<? extends T> collection, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  @NotNull
  public static <T, V> Set<V> map2Set(@NotNull Collection<? extends T> collection, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : collection) {
      result.add(mapping.apply(t));
    }
    return result;
  }

  public static <T> boolean exists(@NotNull Iterable<? extends T> iterable, @NotNull Predicate<? super T> condition) {
    for (T t : iterable) {
      if (condition.test(t)) return true;
    }
    return false;
  }

  public static <T> boolean or(@NotNull Iterable<? extends T> iterable, @NotNull Predicate<? super T> condition) {
    return exists(iterable, condition);
  }

  public static <T> boolean all(@NotNull Collection<? extends T> collection, @NotNull Predicate<? super T> condition) {
    for (T t : collection) {
      if (!condition.test(t)) return false;
    }
    return true;
  }

  @Nullable
  public static <T> T getFirstItem(@Nullable Collection<? extends T> items) {
    if (items == null) return null;
    Iterator<? extends T> iterator = items.iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  @Nullable
  public static <T> T getOnlyItem(@Nullable Collection<? extends T> items) {
    return items == null || items.size() != 1 ? null : items.iterator().next();
  }

  @NotNull
  public static <T> List<T> sorted(@NotNull Collection<? extends T> collection, @NotNull Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  @NotNull
  public static <K, V> V getOrCreate(@NotNull Map<K, V> map, K key, @NotNull Supplier<? extends V> factory) {
    return map.computeIfAbsent(key, k -> factory.get());
  }

  @NotNull
  @SafeVarargs
  public static <K, V> LinkedHashMap<K, V> newLinkedHashMap(@NotNull Pair<? extends K, ? extends V>... entries) {
    LinkedHashMap<K, V> result = new LinkedHashMap<>();
    for (Pair<? extends K, ? extends V> entry : entries) {
      result.put(entry.first, entry.second);
    }
    return result;
  }

  @NotNull
  @SafeVarargs
  public static <T> HashSet<T> newHashSet(@NotNull T... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  @NotNull
  public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
    return new ConcurrentHashMap<>();
  }

  @NotNull
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakValueMap() {
    return new ConcurrentWeakValueMap<>();
  }

  @NotNull
  @SafeVarargs
  public static <T> List<T> immutableList(@NotNull T... elements) {
    // List.of throws NullPointerException on any null element, while the platform's immutableList
    // wraps the array as given and keeps nulls.
    return List.of(elements);
  }

  @NotNull
  public static <T> List<T> unmodifiableOrEmptyList(@NotNull List<? extends T> list) {
    return list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(list);
  }

  @NotNull
  public static <K, V> Map<K, V> unmodifiableOrEmptyMap(@NotNull Map<K, ? extends V> map) {
    return map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map);
  }

  private static final class ConcurrentWeakValueMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
    private final ConcurrentMap<K, ValueRef<K, V>> myMap = new ConcurrentHashMap<>();
    private final ReferenceQueue<V> myQueue = new ReferenceQueue<>();

    private static final class ValueRef<K, V> extends WeakReference<V> {
      private final K myKey;

      private ValueRef(K key, V value, ReferenceQueue<V> queue) {
        super(value, queue);
        myKey = key;
      }
    }

    @SuppressWarnings("unchecked")
    private void processQueue() {
      ValueRef<K, V> ref;
      while ((ref = (ValueRef<K, V>)myQueue.poll()) != null) {
        myMap.remove(ref.myKey, ref);
      }
    }

    private static <V> V deref(ValueRef<?, V> ref) {
      return ref == null ? null : ref.get();
    }

    @Override
    public V get(Object key) {
      return deref(myMap.get(key));
    }

    @Override
    public V put(K key, V value) {
      processQueue();
      return deref(myMap.put(key, new ValueRef<>(key, Objects.requireNonNull(value), myQueue)));
    }

    @Override
    public V putIfAbsent(@NotNull K key, V value) {
      processQueue();
      ValueRef<K, V> newRef = new ValueRef<>(key, Objects.requireNonNull(value), myQueue);
      while (true) {
        ValueRef<K, V> old = myMap.putIfAbsent(key, newRef);
        if (old == null) return null;
        V oldValue = old.get();
        if (oldValue != null) return oldValue;
        if (myMap.replace(key, old, newRef)) return null;
      }
    }

    @Override
    public V remove(Object key) {
      processQueue();
      return deref(myMap.remove(key));
    }

    @Override
    public boolean remove(@NotNull Object key, Object value) {
      ValueRef<K, V> ref = myMap.get(key);
      return ref != null && Objects.equals(ref.get(), value) && myMap.remove(key, ref);
    }

    @Override
    public boolean replace(@NotNull K key, @NotNull V oldValue, @NotNull V newValue) {
      ValueRef<K, V> ref = myMap.get(key);
      return ref != null && Objects.equals(ref.get(), oldValue) && myMap.replace(key, ref, new ValueRef<>(key, newValue, myQueue));
    }

    @Override
    public V replace(@NotNull K key, @NotNull V value) {
      ValueRef<K, V> ref = myMap.get(key);
      V oldValue = deref(ref);
      return oldValue != null && myMap.replace(key, ref, new ValueRef<>(key, value, myQueue)) ? oldValue : null;
    }

    @NotNull
    @Override
    public Set<Entry<K, V>> entrySet() {
      // Unlike the backed view the Map contract asks for, this is a copy taken now that leaves out
      // values already collected, so changes through it never reach the map.
      Set<Entry<K, V>> result = new HashSet<>();
      for (Map.Entry<K, ValueRef<K, V>> entry : myMap.entrySet()) {
        V value = entry.getValue().get();
        if (value != null) result.add(new SimpleImmutableEntry<>(entry.getKey(), value));
      }
      return result;
    }
  }
}

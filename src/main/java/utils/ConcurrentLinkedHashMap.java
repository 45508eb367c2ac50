package utils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps insertion order and takes calls from several threads. Every call locks the
 * map, and entrySet() is a snapshot, so a loop over it never meets a change made meanwhile.
 */
public class ConcurrentLinkedHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map = new LinkedHashMap<>();

    public ConcurrentLinkedHashMap() {
    }

    public ConcurrentLinkedHashMap(Map<? extends K, ? extends V> source) {
        putAll(source);
    }

    @Override
    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public synchronized V get(Object key) {
        return map.get(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public synchronized V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public synchronized int size() {
        return map.size();
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }

    @Override
    public synchronized Set<Entry<K, V>> entrySet() {
        return new LinkedHashMap<>(map).entrySet();
    }
}

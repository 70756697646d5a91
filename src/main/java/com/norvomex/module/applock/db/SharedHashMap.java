/*
 * Wraps a HashMap behind the Map interface and forwards each call to it. Every mutating call
 * (clear, put, putAll, remove) also sets a modified flag. Reads and the entry, key and value views
 * go straight to the inner map.
 */
package com.norvomex.module.applock.db;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap wrapper which remembers whether it has been modified
 */
public final class SharedHashMap<K, V> implements Map<K, V> {
    private HashMap<K, V> map = new HashMap<K, V>();//来自java.util包

    /**
     * Set to true by clear, put, putAll and remove, and never set back to false within this class.
     */
    private boolean modified = false;

    public SharedHashMap() {
    }

    @Override
    public void clear() {
        this.modified = true;
        this.map.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return this.map.containsValue(value);
    }

    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
        return this.map.entrySet();
    }

    @Override
    public V get(Object key) {
        return this.map.get(key);
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return this.map.keySet();
    }

    @Override
    public V put(K key, V value) {
        this.modified = true;
        return this.map.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        this.modified = true;
        this.map.putAll(map);
    }

    @Override
    public V remove(Object key) {
        this.modified = true;
        return this.map.remove(key);
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public Collection<V> values() {
        return this.map.values();
    }

    /**
     * Returns the inner map itself rather than a copy, so writes made through it leave the
     * modified flag as it was.
     */
    public HashMap<K, V> getBackingMap() {
        return map;
    }

}

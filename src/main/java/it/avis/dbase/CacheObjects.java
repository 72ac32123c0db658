/*
 * LRU cache of string keys to any object, sized by entry count.
 */
package it.avis.dbase;

import androidx.collection.LruCache;

/**
 * Cache class
 */
public class CacheObjects extends LruCache<String, Object> {

    public CacheObjects(int maxSize) {
        super(maxSize);
    }

}

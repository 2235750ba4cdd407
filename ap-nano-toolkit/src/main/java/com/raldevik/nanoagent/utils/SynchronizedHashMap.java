package com.raldevik.nanoagent.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe map backed by ConcurrentHashMap.
 */

public class SynchronizedHashMap extends ConcurrentHashMap{
    private static boolean _apDoNotTranslate;
}

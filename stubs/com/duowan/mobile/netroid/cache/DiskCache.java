// Stand-in for netroid's DiskCache: the reply cache a queue may take; the app gives none.
package com.duowan.mobile.netroid.cache;

/**
 * Empty: nothing is ever stored or read, unlike netroid's DiskCache.
 */
public class DiskCache {
}

/*
 * Integration test that needs a running memcached server. One client is built for the whole class
 * and shut down afterwards. Cache names get a System.nanoTime suffix so entries from earlier runs
 * are not seen. A second cache name checks that keys are scoped per cache, and a cache with a
 * one-second lifetime checks expiry.
 */
package com.ralvalor.tiger.cache.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import net.spy.memcached.MemcachedClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.cache.SimpleElement;

/** The memcached cache backend against the memcached server on 127.0.0.1:11211 (memcached.config.properties). */
public class MemcachedCacheTest {

    private static MemcachedClient client;

    private static MemcachedCacheManager manager;

    @BeforeClass
    public static void client() throws Exception {
        PlatformMemcachedClientFactoryBean factory = new PlatformMemcachedClientFactoryBean();
        // Must run before getObject, because it builds the client that getObject returns.
        factory.afterPropertiesSet();
        client = (MemcachedClient) factory.getObject();
        manager = new MemcachedCacheManager();
        manager.setMemcachedClient(client);
    }

    @AfterClass
    public static void shutdown() {
        client.shutdown();
    }

    @Test
    public void putGetRemoveScopedByNameWithExpiry() throws Exception {
        // The second argument is the entry lifetime. The cache created below with 1 loses its
        // entry within the 2.5-second sleep.
        ICache fruits = manager.createICache("fruits" + System.nanoTime(), 0);
        ICache others = manager.createICache("others" + System.nanoTime(), 0);
        fruits.put("apple", "red");
        // Uses a Long key and a list value, checking that keys other than strings and collection
        // values round-trip.
        fruits.put(new SimpleElement(42L, new ArrayList<String>(Arrays.asList("a", "b"))));
        fruits.put("count", 7);
        assertEquals("red", fruits.getValue("apple"));
        assertEquals(Arrays.asList("a", "b"), fruits.get(42L).getValue());
        // Compares boxed Integer 7 with the read value through assertEquals(Object, Object), so
        // the type must come back as Integer.
        assertEquals(7, fruits.getValue("count"));
        assertTrue(fruits.isKeyInCache("apple"));
        assertFalse("keys are scoped by cache name", others.isKeyInCache("apple"));
        // A null key must yield null rather than throw.
        assertNull(fruits.get(null));
        fruits.remove("apple");
        assertFalse(fruits.isKeyInCache("apple"));

        ICache shortLived = manager.createICache("short" + System.nanoTime(), 1);
        shortLived.put("k", "v");
        assertEquals("v", shortLived.getValue("k"));
        // 2500 ms leaves more than a second of margin beyond the one-second lifetime.
        Thread.sleep(2500);
        assertNull("expiry is honoured", shortLived.getValue("k"));
    }
}

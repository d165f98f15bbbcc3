/*
 * Loads memcached settings once, in a static initializer, from a classpath properties file and
 * exposes them through static lookups. A missing or unreadable file leaves the settings empty or
 * partial, and lookups then return null or the given default.
 */
package com.ralvalor.tiger.cache.memcached;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

public class MemcachedProperties {
    protected static final transient Logger LOGGER = LoggerFactory.getLogger(MemcachedProperties.class);

    private static final Properties PROPERTIES;

    public static final String DEF_PROP_FILE = "memcached-default.properties";

    public static final String PROP_FILE = "memcached.config.properties";

    static {
    	Properties defaultProp = new Properties();
		
        Properties prop = new Properties(defaultProp);

        ClassPathResource resource = new ClassPathResource(PROP_FILE);
        if (!resource.exists()) {
            LOGGER.info("Memcached配置文件不存在：" + PROP_FILE);
        } else {
            try (InputStream in = resource.getInputStream()) {
                prop.load(in);
            } catch (IOException e) {
            	LOGGER.warn("Memcached配置文件加载失败：" + PROP_FILE, e);
            }
        }

        PROPERTIES = prop;
        // The count covers only entries read from the file, not defaults.
        LOGGER.debug("Memcached配置文件中参数数量：" + prop.size());
    }

    public static String getProperty(final String key) {
        return PROPERTIES.getProperty(key);
    }

    public static String getProperty(final String key, final String defaultValue) {
        return PROPERTIES.getProperty(key, defaultValue);
    }
}

/*
 * Configures the spymemcached client factory from MemcachedProperties before the superclass builds
 * the client. afterPropertiesSet sets the transcoder, the operation timeout and the server list,
 * and adds PLAIN authentication only when develop mode is off. The superclass initialization comes
 * last so that it sees these settings.
 */
package com.ralvalor.tiger.cache.memcached;

import net.spy.memcached.auth.AuthDescriptor;
import net.spy.memcached.auth.PlainCallbackHandler;
import net.spy.memcached.spring.MemcachedClientFactoryBean;
import net.spy.memcached.transcoders.SerializingTranscoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;

public class PlatformMemcachedClientFactoryBean extends MemcachedClientFactoryBean implements InitializingBean {
	protected final transient Logger logger = LoggerFactory.getLogger(getClass());
	
    private boolean developMode = true;

    public void setDevelopMode(boolean developMode) {
        this.developMode = developMode;
    }
    
	public void afterPropertiesSet() throws Exception {
        String servers = MemcachedProperties.getProperty("memcached.servers");
        
        String developModeString = MemcachedProperties.getProperty("memcached.developMode", "true");
		// This replaces any value given through setDevelopMode. A missing property gives true, and
		// any text other than "true" (case ignored) gives false.
		developMode = Boolean.parseBoolean(developModeString);
		
        String compressionThresholdString = MemcachedProperties.getProperty("memcached.compressionThreshold");
        // Stored values larger than 1024*1024 = 1048576 bytes are compressed. A non-numeric
        // property makes parseInt throw and stops bean initialization.
        int compressionThreshold = 1024 * 1024;  //1M
        if (StringUtils.hasText(compressionThresholdString)) {
        	compressionThreshold = Integer.parseInt(compressionThresholdString);
        }
        SerializingTranscoder transcoder = new SerializingTranscoder();
        transcoder.setCompressionThreshold(compressionThreshold);
        setTranscoder(transcoder);
        
        String opTimeoutString = MemcachedProperties.getProperty("memcached.opTimeout");
		// Defaults to 10000 ms when the property is blank or absent.
		long opTimeout = 10000L;
		if (StringUtils.hasText(opTimeoutString)) {
			opTimeout = Long.parseLong(opTimeoutString);
		}
		setOpTimeout(opTimeout);

        setServers(servers);
        logger.info("memcached servers:" + servers);    
        
        if (!developMode) {
            // 调用memcached认证账号与密码
            String username = MemcachedProperties.getProperty("memcached.username");
            String password = MemcachedProperties.getProperty("memcached.password");

            // Only the username is logged, and the password goes straight into the callback
            // handler.
            logger.info("memcached servers login username:{}[****]", username);
            PlainCallbackHandler plainCallbackHandler = new PlainCallbackHandler(username, password);
            // Registers PLAIN as the single SASL mechanism.
            AuthDescriptor authDescriptor = new AuthDescriptor(new String[]{"PLAIN"}, plainCallbackHandler);
            super.setAuthDescriptor(authDescriptor);
        }
        // The superclass builds the client from the settings above; getObject returns it.
        super.afterPropertiesSet();
	}
}

/*
 * Builds and holds each module's preferences, read from the module's JSON preference resource, as
 * a map from module id to a map from key to definition. Both maps keep their insertion order.
 * getModules fills the cache from the platform context on first use, so setPlatformContext must be
 * called before any lookup. Lookups return read-only views, but the preference objects inside are
 * shared. initPreferenceValue therefore changes the value every caller sees, and updatePreference
 * does the same and then publishes a change event.
 */
package com.ralvalor.tiger.plugin.preference;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.common.utils.PreferenceUtils;
import com.ralvalor.tiger.core.ModuleNotFoundException;
import com.ralvalor.tiger.core.common.IPreference;
import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextImpl;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * 各模块的参数：定义来自模块的参数定义文件（JSON数组，每项有key、title、type（Long、Boolean、String）、
 * value（默认值）、modifiable），值保存在内存中。
 */
public class PlatformPreferenceManager implements IPreferenceManager, PlatformContextAware {

	private PlatformContext platformContext;

	/**
	 * Null until the first getModules call completes, then never rebuilt, so modules that reach
	 * the context later are not seen.
	 */
	private Map<String, Map<String, IPreference>> modules;

	public void setPlatformContext(PlatformContext platformContext) {
		this.platformContext = platformContext;
	}

	/**
	 * Synchronized so the cache is built once. The field is assigned only after every module
	 * loads, so an IllegalStateException from load leaves it null and the next call tries again.
	 */
	private synchronized Map<String, Map<String, IPreference>> getModules() {
		if (modules == null) {
			Map<String, Map<String, IPreference>> result = new LinkedHashMap<String, Map<String, IPreference>>();
			for (ModuleContext module : platformContext.getAllModuleContext()) {
				result.put(module.getModuleId(), load(module));
			}
			modules = result;
		}
		return modules;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, IPreference> load(ModuleContext module) {
		Map<String, IPreference> preferences = new LinkedHashMap<String, IPreference>();
		// Modules that are not ModuleContextImpl, or that have no preference resource, get an
		// empty map, so getPreferences returns an empty map for them instead of throwing.
		if (!(module instanceof ModuleContextImpl) || ((ModuleContextImpl) module).getPreferences() == null) {
			return preferences;
		}
		try {
			InputStream in = ((ModuleContextImpl) module).getPreferences().getInputStream();
			try {
				JSONArray definitions = JSON.parseArray(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
				for (int i = 0; i < definitions.size(); i++) {
					JSONObject definition = definitions.getJSONObject(i);
					// The JSON type is a simple name under java.lang; for example "Long" resolves
					// to java.lang.Long. An unknown name throws ClassNotFoundException, which is
					// wrapped below.
					Class<? extends Serializable> type = (Class<? extends Serializable>) Class.forName("java.lang."
							+ definition.getString("type"));
					// A repeated key replaces the earlier definition but keeps the earlier
					// position, since LinkedHashMap keeps the first insertion order. Only an
					// explicit false for modifiable makes a preference unmodifiable; a missing or
					// true value gives true.
					String key = definition.getString("key");
					preferences.put(key, new PreferenceDefinition(key, definition.getString("title"), type,
							PreferenceUtils.convertPreferenceValue(type, definition.getString("value")),
							!Boolean.FALSE.equals(definition.getBoolean("modifiable"))));
				}
			} finally {
				// Closed in finally so the stream is released even when parsing or conversion
				// throws.
				in.close();
			}
		} catch (Exception e) {
			// Any read, parse, class lookup or value conversion failure ends up here with the
			// module id in the message.
			throw new IllegalStateException("cannot read the preferences of module " + module.getModuleId(), e);
		}
		return preferences;
	}

	public Map<String, IPreference> getPreferences(String moduleId) throws ModuleNotFoundException {
		Map<String, IPreference> preferences = getModules().get(moduleId);
		if (preferences == null) {
			throw new ModuleNotFoundException(moduleId);
		}
		// The view blocks adding or removing keys, but the IPreference objects it returns are the
		// live ones held in the cache.
		return Collections.unmodifiableMap(preferences);
	}

	public IPreference getPreference(String moduleId, String key) throws ModuleNotFoundException {
		// A known module without this key gives null; an unknown module throws
		// ModuleNotFoundException from getPreferences.
		return getPreferences(moduleId).get(key);
	}

	/**
	 * Sets the value as given and publishes nothing. A missing key throws
	 * PreferenceNotFoundException rather than returning silently.
	 */
	public void initPreferenceValue(String moduleId, String key, Serializable value) {
		IPreference preference = getPreference(moduleId, key);
		if (preference == null) {
			throw new PreferenceNotFoundException(moduleId, key);
		}
		preference.setValue(value);
	}

	public void updatePreference(String moduleId, String key, Serializable value) {
		initPreferenceValue(moduleId, key, value);
		// Published after the value is set, so listeners that read the preference see the new
		// value.
		platformContext.publishEvent(new PreferenceValueChangeEvent(moduleId, key));
	}
}

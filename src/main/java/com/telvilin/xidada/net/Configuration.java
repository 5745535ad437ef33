/*
 * Reads config.properties from the classpath root once, on first use, and caches it. A missing
 * file or a read error leaves an empty set. getBooleanProperty treats an absent key, or any value
 * other than "true" in any case, as false.
 */
package com.telvilin.xidada.net;

import java.io.InputStream;
import java.util.Properties;

/**
 * 应用设置，读取随应用发布的config.properties（类路径根目录）
 */
public class Configuration {
	private static Properties properties;

	private static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = Configuration.class.getResourceAsStream("/config.properties");
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return properties;
	}

	/** 没有设置的项为false */
	public static boolean getBooleanProperty(String name) {
		return Boolean.parseBoolean(getProperties().getProperty(name, "false").trim());
	}
}

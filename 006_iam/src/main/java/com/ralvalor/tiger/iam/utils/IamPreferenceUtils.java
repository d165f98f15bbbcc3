/*
 * Reads four IAM timeout preferences through the inherited getIntegerValue, and falls back to a
 * fixed default whenever the stored value is out of range.
 */
package com.ralvalor.tiger.iam.utils;

import com.ralvalor.tiger.plugin.preference.PlatformCorePreferenceUtils;

public class IamPreferenceUtils extends PlatformCorePreferenceUtils {

	public static final String HTTP_CLIENT_CONNECTTIMEOUT = "iam.httpclient.connectTimeout";

	public static final String HTTP_CLIENT_SOCKETTIMEOUT = "iam.httpclient.socketTimeout";

	public static final String WEBSERVICE_CONNECTTIMEOUT = "iam.webservice.connection.timeout";

	public static final String JDBC_QUERYTIMEOUT = "iam.jdbc.query.timeout";

	public int getJdbcQueryTimeout() {
		int value = this.getIntegerValue(JDBC_QUERYTIMEOUT);

		// Only values in (100, 300000] are kept; e.g. 100 or 0 gives 10000, while 101 and 300000
		// are returned as stored.
		if (value > 100 && value <= 300000) {
			return value;
		}

		return 10000;
	}

	public int getWebserviceConnectTimeout() {
		int value = this.getIntegerValue(WEBSERVICE_CONNECTTIMEOUT);

		if (value > 100 && value <= 300000) {
			return value;
		}

		return 10000;
	}

	public int getHttpClientConnectTimeout() {

		int value = this.getIntegerValue(HTTP_CLIENT_CONNECTTIMEOUT);

		if (value > 100 && value <= 300000) {
			return value;
		}

		return 10000;
	}

	public int getHttpClientSocketTimeout() {
		int value = this.getIntegerValue(HTTP_CLIENT_SOCKETTIMEOUT);

		if (value > 100 && value <= 300000) {
			return value;
		}

		// The socket timeout falls back to 60000, unlike the 10000 default of the other three
		// getters.
		return 60000;
	}
}

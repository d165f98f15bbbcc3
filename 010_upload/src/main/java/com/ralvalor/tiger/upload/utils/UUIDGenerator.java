/*
 * Supplies random UUID strings, used as unique stored file names.
 */
package com.ralvalor.tiger.upload.utils;

import java.util.UUID;

public class UUIDGenerator {
	public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}

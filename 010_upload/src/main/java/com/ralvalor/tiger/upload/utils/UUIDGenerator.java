package com.ralvalor.tiger.upload.utils;

import java.util.UUID;

public class UUIDGenerator {
	public static String generatorHexUUID() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }
}

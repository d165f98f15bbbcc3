package com.ralvalor.tiger.core;

/**
 * 平台常量
 */
public interface CoreSystemConstants {
}

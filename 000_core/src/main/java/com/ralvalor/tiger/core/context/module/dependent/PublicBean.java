package com.ralvalor.tiger.core.context.module.dependent;

/**
 * 可供其他模块使用的bean
 */
public interface PublicBean {
}

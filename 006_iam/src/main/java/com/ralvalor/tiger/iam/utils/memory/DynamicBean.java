package com.ralvalor.tiger.iam.utils.memory;

/***
 *
 * 标记应用Bean
 */
public interface DynamicBean {

}

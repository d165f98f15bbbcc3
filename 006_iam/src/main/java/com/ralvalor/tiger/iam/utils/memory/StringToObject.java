/*
 * Converts a string value into an object of type T.
 */
package com.ralvalor.tiger.iam.utils.memory;

/***
 * 定义转换接口
 * 
 */
public interface StringToObject<T> {

    T string2Object(String value);

}

package com.ralvalor.tiger.iam.utils.socket;

import com.ralvalor.tiger.iam.utils.AbstractIfaceBodyDefine;

/**
 * Socket接口的定义（没有调用器）
 */
public class Socket extends AbstractIfaceBodyDefine {
}

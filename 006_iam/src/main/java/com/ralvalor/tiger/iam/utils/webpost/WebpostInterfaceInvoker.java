/*
 * Turns a JSON interface definition into a Webpost object and hands it to a new WebpostTools on
 * every call, which sends the HTTP POST and returns the reply text. The connect and socket
 * timeouts are read from the preference utilities on each call before sending. The two-argument
 * invoke passes a null context to the three-argument one.
 */
package com.ralvalor.tiger.iam.utils.webpost;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;
import com.ralvalor.tiger.iam.utils.IamPreferenceUtils;
import com.ralvalor.tiger.iam.utils.IfaceBodyDefine;
import com.ralvalor.tiger.iam.utils.InterfaceInvoker;

import java.util.Map;

/**
 * http post 接口调用实现
 *
 */
public class WebpostInterfaceInvoker implements InterfaceInvoker {

    /**
     * Must be non-null, because invoke reads both timeouts from it without a check.
     */
    private IamPreferenceUtils preferenceUtils;

    public WebpostInterfaceInvoker(IamPreferenceUtils preferenceUtils) {
        this.preferenceUtils = preferenceUtils;
    }

    @Override
    public Object invoke(String define, Map<String, Object> args) throws InterfaceInvokeException {
        return invoke(define, args, null);
    }

    @Override
    public Object invoke(String define, Map<String, Object> args, IfaceParameterContext context)
            throws InterfaceInvokeException {
        // The definition string is parsed again on every call, and nothing is cached between
        // invocations.
        Webpost defineObject = JSONObject.parseObject(define, Webpost.class);
        WebpostTools tools = new WebpostTools(defineObject);
        // 设置参数
        tools.setConnectTimeout(preferenceUtils.getHttpClientConnectTimeout()); // 设置连接超时时间
        tools.setSocketTimeout(preferenceUtils.getHttpClientSocketTimeout()); // 设置套接口超时时间
        return tools.invokeWebpost(args, context);
    }

    @Override
    public IfaceBodyDefine getInterfaceBodyDefine(String define) {
        // Parses the same definition type as invoke but sends nothing.
        return JSONObject.parseObject(define, Webpost.class);
    }
}

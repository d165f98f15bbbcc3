/*
 * Calls a SOAP operation described by a JSON WebService definition. It resolves the WSDL URL the
 * same way as the HTTP path, builds a WebServiceTools over that URL, and converts the ordered
 * parameter values to strings. It then invokes the named service, port and method, and returns the
 * first value of the result map, or null when there is none. The connect timeout comes from the
 * preference utilities when they are present, and otherwise from the value given to the
 * constructor.
 */
package com.ralvalor.tiger.iam.utils.webservice;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;
import com.ralvalor.tiger.iam.service.InterfaceService;
import com.ralvalor.tiger.iam.utils.IamPreferenceUtils;
import com.ralvalor.tiger.iam.utils.IfaceBodyDefine;
import com.ralvalor.tiger.iam.utils.IfaceParamentsUtils;
import com.ralvalor.tiger.iam.utils.InterfaceInvoker;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * webService 调用实现
 */
public class WebServiceInterfaceInvoker implements InterfaceInvoker {

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Null when the int constructor is used, which makes the call use connectTimeout instead.
     */
    private IamPreferenceUtils preferenceUtils;

    /**
     * Read only when preferenceUtils is null. The preference constructor leaves it at 10000.
     */
    private int connectTimeout = 10000; // 10s

    public WebServiceInterfaceInvoker(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public WebServiceInterfaceInvoker(IamPreferenceUtils preferenceUtils) {
        this.preferenceUtils = preferenceUtils;
    }

    @Override
    public Object invoke(String define, Map<String, Object> args) throws InterfaceInvokeException {
        return invoke(define, args, null);
    }

    @Override
    public Object invoke(String define, Map<String, Object> args, IfaceParameterContext context)
            throws InterfaceInvokeException {
        WebService defineObject = JSONObject.parseObject(define, WebService.class);
        IfaceParameterContext runtimeContext = IfaceParamentsUtils.createIfaceParameterContext(context, defineObject,
                args);
        String wsdlUrl = defineObject.getWsdlUrl();
        boolean needCompileUrl = IfaceParamentsUtils.checkDynamicParameter(wsdlUrl);

        if (needCompileUrl) {
            wsdlUrl = IfaceParamentsUtils.compileTemplate(runtimeContext, wsdlUrl);
            logger.debug("编译后,WebService接口URL地址为：{}", wsdlUrl);
        } else {
            // The head entry is removed here only for a URL without template parameters. With a
            // templated URL it stays in args.
            Object headUrlObj = args.remove(InterfaceService.WEB_URL_HEAD_PARAMETERS);
            if (headUrlObj != null) {
                wsdlUrl = headUrlObj.toString() + wsdlUrl;
            }
            logger.debug("拼接后，WebService接口URL地址为：{}", wsdlUrl);
        }

        WebServiceTools tools = null;
        // Any exception from building the tools or reading the timeout is wrapped with the
        // definition and the resolved URL.
        try {
            tools = new WebServiceTools(wsdlUrl);
            tools.setConnectTimeout(preferenceUtils == null ? connectTimeout : preferenceUtils
                    .getWebserviceConnectTimeout());

        } catch (Exception e) {
            throw new InterfaceInvokeException("调用webservice失败：" + define + "[" + wsdlUrl + "]", e);
        }

        Object[] parameterValues = IfaceParamentsUtils.createParameterValues(defineObject, args, context)
                .getParameterValues();
        // With no parameter values the operation is called with an empty argument array.
        String inParaValues[] = new String[0];
        if (parameterValues != null) {
            inParaValues = new String[parameterValues.length];
            for (int i = 0; i < inParaValues.length; i++) {
                Object inPara = parameterValues[i];
                inParaValues[i] = IfaceParamentsUtils.parameterValue2String(inPara);
            }
        }

        Map<String, Object> result = tools.invokeWebService(defineObject.getServiceName(), defineObject.getPortName(),
                defineObject.getMethodName(), inParaValues);
        // Only the first entry the result map's iterator yields is returned, and any other outputs
        // are dropped.
        if (result != null && result.size() > 0) {
            return result.values().iterator().next();
        }
        logger.warn("webservice 调用结果为空值。");
        return null;
    }

    @Override
    public IfaceBodyDefine getInterfaceBodyDefine(String define) {
        return JSONObject.parseObject(define, WebService.class);
    }
}

/*
 * Sends one HTTP POST built from a Webpost definition and returns the reply body as text.
 * invokeWebpost first resolves the URL, either by compiling a template or by joining a head prefix
 * from the arguments. It then builds the body as either a UTF-8 url-encoded form or a JSON string
 * labelled text/plain. The request runs on one pooled client that all instances share, and the
 * body is decoded in the charset the reply names. The per-instance timeouts must be set before
 * invokeWebpost is called. Transport failures and blank replies both come back as
 * InterfaceInvokeException.
 */
package com.ralvalor.tiger.iam.utils.webpost;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;
import com.ralvalor.tiger.iam.service.InterfaceService;
import com.ralvalor.tiger.iam.utils.IfaceParamentsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按接口定义发送 http post 请求
 *
 */
public class WebpostTools {
    protected final transient Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Static, so one pool serves every WebpostTools in the JVM, with at most 200 open connections
     * in all and 20 per route.
     */
    private static final PoolingHttpClientConnectionManager CONNECTION_MANAGER = new PoolingHttpClientConnectionManager();

    static {
        CONNECTION_MANAGER.setMaxTotal(200);
        CONNECTION_MANAGER.setDefaultMaxPerRoute(20);
    }

    /**
     * The pooling client is shared by every instance, so per-request settings such as timeouts are
     * set on each HttpPost instead.
     */
    protected static final HttpClient HTTP_CLIENT = HttpClients.custom().setConnectionManager(CONNECTION_MANAGER).build();


    /**
     * Defaults in milliseconds, as RequestConfig takes them, used when the setters are not called.
     */
    private int connectTimeout = 10000; //10s
    private int socketTimeout = 60000; // 60s

    private Webpost webpost;

    public WebpostTools(Webpost webpost) {
        this.webpost = webpost;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public String invokeWebpost(Map<String, Object> args, IfaceParameterContext context) throws InterfaceInvokeException {
        String reqUrl = webpost.getUrl();
        // Built before the URL is resolved, because compiling a templated URL reads values from
        // this context.
        IfaceParameterContext runtimeContext = IfaceParamentsUtils.createIfaceParameterContext(context, webpost, args);

        // The head entry is removed from the caller's map on every call, so args must be non-null
        // and mutable, and the entry is gone by the time body parameters are built.
        Object headUrlObj = args.remove(InterfaceService.WEB_URL_HEAD_PARAMETERS);
        boolean needCompileUrl = IfaceParamentsUtils.checkDynamicParameter(reqUrl);
        // A templated URL is fully compiled and the head prefix is ignored. Otherwise the prefix
        // is put in front as plain text, so a prefix P and a URL "/x" give "P/x".
        if (needCompileUrl) {
            reqUrl = IfaceParamentsUtils.compileTemplate(runtimeContext, reqUrl);
            logger.debug("编译后,http接口URL地址为：{}", reqUrl);
        } else {
            if (headUrlObj != null) {
                reqUrl = headUrlObj.toString() + reqUrl;
                logger.debug("拼接后，http接口URL地址为：{}", reqUrl);
            }
        }

        HttpPost httpPost = new HttpPost(reqUrl);
        // The wait for a pooled connection is fixed at 10 s, whatever the setters were given.
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout)
                .setConnectTimeout(connectTimeout).setConnectionRequestTimeout(10 * 1000).build();
        httpPost.setConfig(requestConfig);

        try {
            Map<String, Object> parameterValues = IfaceParamentsUtils
                    .createParameterValues(webpost, args, runtimeContext, true).getParameterValuesMap();

            // Form mode converts each value to a string and encodes the pairs as UTF-8.
            if (webpost.isKeyValueType()) {//UrlEncodedFormEntity 类型提交
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                for (Map.Entry<String, Object> entry : parameterValues.entrySet()) {
                    String value = IfaceParamentsUtils.parameterValue2String(entry.getValue());
                    params.add(new BasicNameValuePair(entry.getKey(), value));
                }

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, Consts.UTF_8);
                logger.debug("submit UrlEncodedFormEntitys:{}", params);
                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setEntity(formEntity);
            } else {//StringEntity 类型提交
                // Otherwise the whole map is sent as one JSON object, labelled text/plain on both
                // the entity and the header.
                String param = JSONObject.toJSONString(parameterValues);
                logger.debug("submit StringEntity:{}", param);
                StringEntity strEntity = new StringEntity(param, "UTF-8");
                strEntity.setContentType("text/plain; charset=UTF-8");
                httpPost.addHeader("Content-type", "text/plain; charset=UTF-8");
                httpPost.setEntity(strEntity);
            }

            HttpResponse response = HTTP_CLIENT.execute(httpPost);
            // The status is only logged, so any non-blank body is returned whatever the status
            // code.
            logger.debug("StatusLine:" + response.getStatusLine());

            HttpEntity entity = response.getEntity();
            String responseData = "";
            // A reply without a body (e.g. 204) reads as empty.
            if (entity != null) {
                InputStream is = entity.getContent();
                // The charset is the one Content-Type names, UTF-8 when it names none.
                Charset charset = ContentType.getOrDefault(entity).getCharset();
                String contentEncoding = charset == null ? Consts.UTF_8.name() : charset.name();
                responseData = readHttpRequestJSON(is, contentEncoding);
                // Releases the entity's stream so the pooled connection can be reused.
                EntityUtils.consume(entity); //释放资源
            }
            logger.debug("接收应答数据：" + responseData);

            // Empty or whitespace-only bodies, including those from bodiless replies, are reported
            // as failures.
            if (StringUtils.isBlank(responseData)) {
                throw new InterfaceInvokeException("服务返回数据为空。");
            }

            return responseData;

        } catch (NoHttpResponseException e) {
            logger.warn("服务器无应答：{}", e.toString());
            throw new InterfaceInvokeException(e);
        } catch (IOException e) {
            String message = "发送遇到错误";
            logger.error(message, e);
            throw new InterfaceInvokeException(e);
        }
    }

    /**
     * Buffers the whole stream in memory and then decodes it. An unknown charset name throws
     * UnsupportedEncodingException, which is an IOException. The stream is not closed here.
     */
    protected String readHttpRequestJSON(InputStream is, String characterEncoding) throws IOException {
        ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
        IOUtils.copy(is, byteOS);
        String jsonData = byteOS.toString(characterEncoding);
        logger.debug("接收到请求数据,characterEncoding:{}:{}", characterEncoding, jsonData);
        return jsonData;
    }

}

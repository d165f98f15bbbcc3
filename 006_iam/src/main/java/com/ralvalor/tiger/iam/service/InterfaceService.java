package com.ralvalor.tiger.iam.service;

import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.iam.IfaceType;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.entity.DefineBean;
import com.ralvalor.tiger.iam.entity.IfaceDefine;
import com.ralvalor.tiger.iam.utils.IfaceBodyDefine;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * 接口服务
 */
public interface InterfaceService extends PublicBean {
    // -------------------------------------------------
    // Constants
    // -------------------------------------------------

    /**
     * webservice接口调用中有下列特殊的入参
     */
    public static final String WEB_URL_HEAD_PARAMETERS = "_web_url_head";

    // -------------------------------------------------
    // Method define
    // -------------------------------------------------

    /**
     * 根据接口定义ID，调用接口，注意：当前调用不验证权限<br>
     * args中需要将该接口所有需要的参数添加进去
     * 
     * @param interfaceId
     *            接口定义ID
     * @param args
     *            入参，如果需要多个入参，使用Map的方式传入，并且需要严格按照定义的格式，这里不进行强格式验证
     * @return 返回结果
     * @throws InterfaceInvokeException 异常
     */
    Object invokeInterface(Serializable interfaceId, Map<String, Object> args) throws InterfaceInvokeException;

    /**
     * 根据接口定义别名，调用接口，注意：当前调用不验证权限<br>
     * args中需要将该接口所有需要的参数添加进去
     * 
     * @param interfaceAlias
     *            接口定义别名
     * @param args
     *            入参，如果需要多个入参，使用Map的方式传入，并且需要严格按照定义的格式，这里不进行强格式验证
     * @return 返回结果
     * @throws InterfaceInvokeException 异常
     */
    Object invokeInterfaceAlias(String interfaceAlias, Map<String, Object> args) throws InterfaceInvokeException;
    
    /**
     * 不限制参数使用的方式调用接口
     * 
     * @param defineJson 接口定义
     * @param ifaceType  接口类型
     * @param args 接口所需参数
     * @return
     * @throws InterfaceInvokeException
     */
    Object invokeInterface(String defineJson, IfaceType ifaceType, Map<String, Object> args) throws InterfaceInvokeException;

    /**
     * 动态调用接口
     * 
     * @param interfaceId
     * @param valueGetter
     * @param args
     * @return
     * @throws InterfaceInvokeException
     */
    @Deprecated
    Object invokeInterfaceDynamic(Serializable interfaceId, DynamicParameterValueGetter valueGetter, Map<String, Object> args) throws InterfaceInvokeException;

    /**
     * 动态调用接口
     * 
     * @param interfaceAlias
     * @param valueGetter
     * @param args
     * @return
     * @throws InterfaceInvokeException
     */
    @Deprecated
    Object invokeInterfaceDynamicAlias(String interfaceAlias, DynamicParameterValueGetter valueGetter,	Map<String, Object> args) throws InterfaceInvokeException;
    
    /**
     * 外部接口调用
     * 
     * @param interfaceId
     * @param valueGetter
     * @param args
     * @return
     * @throws InterfaceInvokeException
     */
    Object invokeInterfaceById(Serializable interfaceId, IfaceParameterContext valueGetter, Map<String, Object> args) throws InterfaceInvokeException;

    /**
     * 外部接口调用
     * 
     * @param interfaceAlias
     * @param valueGetter
     * @param args
     * @return
     * @throws InterfaceInvokeException
     */
    Object invokeInterfaceByAlias(String interfaceAlias, IfaceParameterContext valueGetter,	Map<String, Object> args) throws InterfaceInvokeException;
    
    /**
     * 不限制参数使用的方式调用接口，传入的参数获取器可以从环境中获取参数
     * 
     * @param defineJson 接口定义
     * @param ifaceType  接口类型
     * @param valueGetter 参数获取器
     * @param args 使用参数
     * @return
     * @throws InterfaceInvokeException
     */
    Object invokeInterface(String defineJson, IfaceType ifaceType, IfaceParameterContext valueGetter,Map<String, Object> args) throws InterfaceInvokeException;
    
    /**
     * 根据接口定义ID，获取接口定义
     * 
     * @param interfaceId
     * @return
     */
    IfaceDefine getInterfaceDefine(Serializable interfaceId);
    
    /**
     * 得到接口服务定义的信息
     * @param interfaceId
     * @return
     */
    IfaceBodyDefine getInterfaceBodyDefine(Serializable interfaceId);
    
    /**
     * 根据类型获取对应的接口定义
     * 
     * @param ifaceType  接口类型
     * @return
     */
    Collection<IfaceDefine> getSupplierInterfaceDefines(String ifaceType);
    
    /**
     * 根据自定义查询条件获取对应的接口定义
     * @param conditions
     * @return
     */
    Collection<IfaceDefine> getInterfaceDefinesByConditions(Condition[] conditions);

    /**
     * 得到所有的接口服务定义类型
     * @return 定义的类型
     */
    Map<String,String> getIfacesType();

    /**
     * 更新接口定义
     * 
     * @param ifaceDefine
     */
    IfaceDefine updateInterfaceDefine(IfaceDefine ifaceDefine);

    /**
     * 批量更新接口
     *
     * @param ids  id集合
     * @param defineBean
     */
    void updateBatch(long[] ids, DefineBean defineBean);
}

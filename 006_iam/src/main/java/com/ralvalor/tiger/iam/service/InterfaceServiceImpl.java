/*
 * Provides interface invocation and definition queries by delegating to an injected definition
 * manager and invoker factory. Both must be set through the setters before any call. Every invoke
 * variant ends in the four-argument invokeInterface. The id and alias forms load the definition
 * through the manager's cache, convert its stored type string to an IfaceType, and hand the stored
 * JSON define, the argument map and an optional parameter context to the invoker registered for
 * that type. Definition queries and updates go straight to the manager.
 */
package com.ralvalor.tiger.iam.service;

import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.iam.IfaceType;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.entity.DefineBean;
import com.ralvalor.tiger.iam.entity.IfaceDefine;
import com.ralvalor.tiger.iam.manager.InterfaceDefineManager;
import com.ralvalor.tiger.iam.utils.IfaceBodyDefine;
import com.ralvalor.tiger.iam.utils.InterfaceInvoker;
import com.ralvalor.tiger.iam.utils.InterfaceInvokerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * 接口系统服务实现类
 * 
 */
public class InterfaceServiceImpl implements InterfaceService {
	
	/** 接口定义管理器 */
	private InterfaceDefineManager interfaceDefineManager;

	/** 接口调用工厂 */
	private InterfaceInvokerFactory interfaceInvokerFactory;

	@Override
	public Object invokeInterface(Serializable interfaceId, Map<String, Object> args) throws InterfaceInvokeException {
		// No parameter context is passed, so the invoker gets null for it.
		return invokeInterfaceById(interfaceId, null, args);
	}

	@Override
	public Object invokeInterfaceAlias(String interfaceAlias, Map<String, Object> args) throws InterfaceInvokeException {
		return invokeInterfaceByAlias(interfaceAlias, null, args);
	}
	
    @Override
    public Object invokeInterface(String defineJson, IfaceType ifaceType, Map<String, Object> args)
            throws InterfaceInvokeException {
        // Passes a null context, like the other short forms.
        return invokeInterface(defineJson, ifaceType, null, args);
    }

    @Override
    @Deprecated
	public Object invokeInterfaceDynamic(Serializable interfaceId, DynamicParameterValueGetter valueGetter,
			Map<String, Object> args) throws InterfaceInvokeException{
        // Behaves the same as invokeInterfaceById. A DynamicParameterValueGetter is an
        // IfaceParameterContext, so it is passed on as the context.
        IfaceDefine interfaceDef = interfaceDefineManager.fastLoadIfaceDefine(interfaceId);
		if (interfaceDef == null) {
			throw new InterfaceInvokeException("InterfaceDefine not found in id [" + interfaceId + "]");
		}
        // IfaceType.valueOf needs an exact constant name. For example, "jdbc" in lower case throws
        // IllegalArgumentException, and a null type throws NullPointerException.
        return invokeInterface(interfaceDef.getDefine(), IfaceType.valueOf(interfaceDef.getType()), valueGetter, args);
    }

	@Override
    @Deprecated
	public Object invokeInterfaceDynamicAlias(String interfaceAlias, DynamicParameterValueGetter valueGetter,
			Map<String, Object> args) throws InterfaceInvokeException {
		IfaceDefine interfaceDef = interfaceDefineManager.fastLoadIfaceDefineAlias(interfaceAlias);
		if (interfaceDef == null) {
			throw new InterfaceInvokeException("InterfaceDefine not found in alias[" + interfaceAlias + "]");
		}
		return invokeInterface(interfaceDef.getDefine(), IfaceType.valueOf(interfaceDef.getType()), valueGetter, args);
	}
	

	/**
	 * 外部接口调用
	 * 
	 * @param interfaceId
	 * @param valueGetter
	 * @param args
	 * @return
	 * @throws InterfaceInvokeException
	 */
	@Override
	public Object invokeInterfaceById(Serializable interfaceId, IfaceParameterContext valueGetter,
			Map<String, Object> args) throws InterfaceInvokeException{
		// Served from the manager's id cache. Only a definition the manager cannot find leads to
		// InterfaceInvokeException.
		IfaceDefine interfaceDef = interfaceDefineManager.fastLoadIfaceDefine(interfaceId);
		if (interfaceDef == null) {
			throw new InterfaceInvokeException("InterfaceDefine not found in id [" + interfaceId + "]");
		}
		return invokeInterface(interfaceDef.getDefine(), IfaceType.valueOf(interfaceDef.getType()), valueGetter, args);
	}

	/**
	 * 外部接口调用
	 * 
	 * @param interfaceAlias
	 * @param valueGetter
	 * @param args
	 * @return
	 * @throws InterfaceInvokeException
	 */
	@Override
	public Object invokeInterfaceByAlias(String interfaceAlias, IfaceParameterContext valueGetter,
			Map<String, Object> args) throws InterfaceInvokeException{
		// Served from the manager's alias cache. A blank alias is never cached, so it queries the
		// store each time.
		IfaceDefine interfaceDef = interfaceDefineManager.fastLoadIfaceDefineAlias(interfaceAlias);
		if (interfaceDef == null) {
			throw new InterfaceInvokeException("InterfaceDefine not found in alias[" + interfaceAlias + "]");
		}
		return invokeInterface(interfaceDef.getDefine(), IfaceType.valueOf(interfaceDef.getType()), valueGetter, args);
	}
	
	/**
	 * 不限制参数使用的方式调用接口
	 * 
	 * @param defineJson 接口定义
	 * @param ifaceType  接口类型
	 * @param context 参数环境
	 * @param args 接口所需参数
	 * @return
	 * @throws InterfaceInvokeException
	 */
	@Override
	public Object invokeInterface(String defineJson, IfaceType ifaceType,
			IfaceParameterContext context, Map<String, Object> args) throws InterfaceInvokeException{
		// The factory is asked with the enum here. getInterfaceBodyDefine asks with the raw type
		// string instead.
		InterfaceInvoker invoker = interfaceInvokerFactory.getInterfaceInvoker(ifaceType);
		if (invoker == null) {
			throw new InterfaceInvokeException("InterfaceDefine type not found[" + ifaceType + "]");
		}
		// The invoker takes the arguments before the context, the reverse of this method's order.
		return invoker.invoke(defineJson, args, context);
	}
	
	

	/**
	 * @param interfaceDefineManager
	 *            the interfaceDefineManager to set
	 */
	public void setInterfaceDefineManager(InterfaceDefineManager interfaceDefineManager) {
		this.interfaceDefineManager = interfaceDefineManager;
	}
	
	

	/**
	 * @param interfaceInvokerFactory the interfaceInvokerFactory to set
	 */
	public void setInterfaceInvokerFactory(InterfaceInvokerFactory interfaceInvokerFactory) {
		this.interfaceInvokerFactory = interfaceInvokerFactory;
	}


	@Override
	public Collection<IfaceDefine> getSupplierInterfaceDefines(String ifaceType) {
		Collection<Condition> conditions = new ArrayList<>();
		conditions.add(Conditions.eq("ifaceType", ifaceType));
		// Filters on the "ifaceType" field, which is separate from the "type" field that selects
		// the invoker.
		return interfaceDefineManager.findByCondition(conditions.toArray(new Condition[conditions.size()]));
	}

	@Override
	public Collection<IfaceDefine> getInterfaceDefinesByConditions(Condition[] conditions) {
		return interfaceDefineManager.findByCondition(conditions);
	}

	@Override
	public Map<String, String> getIfacesType() {
		// Returns the shared read-only map, which has labels for four kinds only.
		return IfaceType.IFACE_TYPE_MAP;
	}

	@Override
	public IfaceDefine getInterfaceDefine(Serializable interfaceId) {
		// Bypasses the id cache and reads through the manager's plain get.
		return interfaceDefineManager.get(interfaceId);
	}

	@Override
	public IfaceDefine updateInterfaceDefine(IfaceDefine ifaceDefine) {
		// The manager's own update refreshes the id and alias caches, so lookups see the change.
		interfaceDefineManager.updateInterfaceDefine(ifaceDefine);
		// Reads the entity back after the update, so the caller gets the stored state.
		return interfaceDefineManager.get(ifaceDefine.getId());
	}

    @Override
    public IfaceBodyDefine getInterfaceBodyDefine(Serializable interfaceId) {
        // Uses the uncached get. Failures here throw a plain RuntimeException rather than
        // InterfaceInvokeException.
        IfaceDefine interfaceDef = interfaceDefineManager.get(interfaceId);
        if (interfaceDef == null) {
            throw new RuntimeException("InterfaceDefine not found in id [" + interfaceId + "]");
        }
        InterfaceInvoker invoker = interfaceInvokerFactory.getInterfaceInvoker(interfaceDef.getType());
        if (invoker == null) {
            throw new RuntimeException("InterfaceDefine type not found[" + interfaceDef.getType() + "]");
        }
        // The invoker builds the body description from the stored JSON define alone.
        return invoker.getInterfaceBodyDefine(interfaceDef.getDefine());
    }

    @Override
    public void updateBatch(long[] ids, DefineBean defineBean) {
        // All of the batch logic, including the cache refresh, happens in the manager.
        interfaceDefineManager.updateBatch(ids, defineBean);
    }
}

<#-- the fields of the add and edit forms -->
<p>名称 <input name="orgBase.fullName" value="${(orgBase.fullName)!}"/> 简称 <input name="orgBase.simpleName" value="${(orgBase.simpleName)!}"/></p>
<p>代码 <input name="orgBase.orgCode" value="${(orgBase.orgCode)!}"/>
  类型 <select name="orgBase.type"><#list orgTypes as type><option value="${type.id?c}" <#if (orgBase.type)?? && orgBase.type == type.id>selected</#if>>${type.title!}</option></#list></select></p>
<p>地址 <input name="orgBase.address" value="${(orgBase.address)!}"/> 电话 <input name="orgBase.phone" value="${(orgBase.phone)!}"/></p>
<p>排序号 <input name="orgBase.orderNum" value="${(orgBase.orderNum?c)!}"/></p>
<p>描述 <textarea name="orgBase.description">${(orgBase.description)!}</textarea></p>

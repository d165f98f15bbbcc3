<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="菜单别名">
<@t.form action="${ctx}/security/menu_saveMenuAlias.action">
<table>
<#list menuItems as item><#if item.id != rootId>
<tr><td>${item.title}</td><td><input type="hidden" name="menuItems[${item?index}].id" value="${item.id}"/>
<input name="menuItems[${item?index}].alias" value="${item.alias!}"/></td></tr>
</#if></#list>
</table>
</@t.form>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="菜单别名">
<@t.form action="${ctx}/security/menu_saveMenuAlias.action">
<table>
<#assign row = 0>
<#list menuItems as item><#if item.id != rootId>
<tr><td>${item.title}</td><td><input type="hidden" name="menuItems[${row?c}].id" value="${item.id}"/>
<input name="menuItems[${row?c}].alias" value="${item.alias!}"/></td></tr>
<#assign row = row + 1>
</#if></#list>
</table>
</@t.form>
</@t.page>

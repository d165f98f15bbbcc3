<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="快捷菜单">
<#assign chosen = []>
<#list shortcutMenus as shortcut><#assign chosen = chosen + [shortcut.menuID]></#list>
<@t.form action="${ctx}/security/menu_saveShortcutMenu.action">
<#list menuItems as item><#if !item.directory>
<label><input type="checkbox" name="shortcutMenus[${item?index}].menuID" value="${item.id}" <#if chosen?seq_contains(item.id)>checked</#if>/>${item.title}</label><br/>
</#if></#list>
</@t.form>
</@t.page>

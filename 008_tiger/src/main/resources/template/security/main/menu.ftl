<#assign ctx = base>
<html>
<head><meta charset="UTF-8"><title>菜单</title><link rel="stylesheet" href="${ctx}/pub/security/style/${userStyle}.css"/></head>
<body>
<#macro menuTree parentId>
  <#if childrenMenuItems[parentId]??>
  <ul>
    <#list childrenMenuItems[parentId] as item>
    <li id="menu-${item.id}">
      <#if item.directory>${item.title}<#else><a href="${ctx}${item.url!}" target="main">${item.title}</a></#if>
      <@menuTree parentId=item.id/>
    </li>
    </#list>
  </ul>
  </#if>
</#macro>
<@menuTree parentId=rootMenuID/>
</body>
</html>

<#assign ctx = base>
<html>
<head><meta charset="UTF-8"><title>界面风格</title></head>
<body>
<#list sysStyleDef as style>
<form method="post" action="${ctx}/security/main_changeUserStyle.action">
  <input type="hidden" name="userStyle" value="${style.name}"/>
  <#if style.img??><img src="${ctx}${style.img}" alt=""/></#if>
  <button type="submit">${style.title}</button>
</form>
</#list>
</body>
</html>

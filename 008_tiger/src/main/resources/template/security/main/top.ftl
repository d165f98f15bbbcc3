<#assign ctx = base>
<html>
<head><meta charset="UTF-8"><title>顶部</title><link rel="stylesheet" href="${ctx}/pub/security/style/${userStyle}.css"/></head>
<body>
<span id="user">${currUserName!}</span> <span id="time">${currTime}</span>
<a href="${ctx}/security/main_enterChangeUserStyle.action" target="main">界面风格</a>
<a href="${ctx}/security/user_enterEditPassword.action" target="main">修改密码</a>
<a href="${ctx}/security/menu_shortcutMenuManager.action" target="main">快捷菜单</a>
<#if isAdmin>
<span id="admin">
<a href="${ctx}/security/menu_menuManager.action" target="main">菜单设计</a>
<a href="${ctx}/security/menu_menuAliasManager.action" target="main">菜单别名</a>
<a href="${ctx}/security/preference_preferenceManager.action" target="main">模块参数</a>
<a href="${ctx}/security/transactionTest_manager.action" target="main">事务检查</a>
</span>
</#if>
<a href="${ctx}/logout" target="_top">退出</a>
</body>
</html>

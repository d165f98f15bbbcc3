<#assign ctx = base>
<html>
<head><meta charset="UTF-8"><title>桌面</title><link rel="stylesheet" href="${ctx}/pub/security/style/${userStyle}.css"/></head>
<body>
<h3>常用菜单</h3>
<ul id="commonlyMenuItems"><#list commonlyMenuItems as item><li><a href="${ctx}${item.url!}">${item.title}</a></li></#list></ul>
<h3>快捷菜单 <@menuItem menu="shortcutMenu"/></h3>
<ul id="shortMenuItems"><#list shortMenuItems as item><li><a href="${ctx}${item.url!}">${item.title}</a></li></#list></ul>
<h3>在线用户</h3>
<ul id="operators"><#list operators as operator><li>${operator.name!}（${operator.username}）</li></#list></ul>
<h3>公告</h3>
<ul id="notices">
<#list notices.results as notice>
<li><a href="${ctx}/security/main_viewNotice.action?dataid=${notice.id?c}">${notice.title!}</a> ${(notice.createTime?string("yyyy-MM-dd"))!}</li>
</#list>
</ul>
<a href="${ctx}/security/main_showMore.action">更多</a>
<h3>我的角色</h3>
<ul id="roles"><#list canOperatorRoleNames as role><li>${role}</li></#list></ul>
<h3>可授予的角色</h3>
<ul id="grantRoles"><#list canGrantRoles as role><li>${role.title!role.name}</li></#list></ul>
<#if listArguments?? && listArguments?size gt 0>
<h3>登录参数</h3>
<ul><#list listArguments?keys as key><li>${key}=${listArguments[key]!}</li></#list></ul>
</#if>
</body>
</html>

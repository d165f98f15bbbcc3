<#assign ctx = base>
<html>
<head><meta charset="UTF-8"><title>公告</title></head>
<body>
<table id="notices">
<tr><th>标题</th><th>机构</th><th>时间</th></tr>
<#list notices as notice>
<tr><td><a href="${ctx}/security/main_viewNotice.action?dataid=${notice.id?c}">${notice.title!}</a></td><td>${notice.orgName!}</td><td>${(notice.createTime?string("yyyy-MM-dd HH:mm"))!}</td></tr>
</#list>
</table>
</body>
</html>

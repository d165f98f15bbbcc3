<#import "/template/security/macros.ftl" as t>
<@t.page title="${data.title!}">
<p>${schoolName!} ${(data.createTime?string("yyyy-MM-dd HH:mm"))!}</p>
<div id="content">${data.content!}</div>
</@t.page>

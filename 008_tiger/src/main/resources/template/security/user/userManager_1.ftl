<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="用户管理">
<#macro orgNodes nodes>
<ul><#list nodes as node><li><a href="#" onclick="document.filter.user_department.value='${node.id}'; return false;">${node.text}</a><#if node.ChildNodes??><@orgNodes nodes=node.ChildNodes/></#if></li></#list></ul>
</#macro>
<div id="orgTree"><@orgNodes nodes=orgTree/></div>
<#include "userFilter.ftl">
</@t.page>

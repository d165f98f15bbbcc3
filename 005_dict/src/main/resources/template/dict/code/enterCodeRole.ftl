<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="代码的角色：${code.title!code.code}">
<#assign granted = []>
<#list codeRole as role><#assign granted = granted + [role.id?c]></#list>
<form method="post" action="${ctx}/dict/code_codeRole.action" onsubmit="this.dataids.value = tigerChecked('role'); return tigerPost(this.action, this)">
<input type="hidden" name="codeid" value="${code.id}"/><input type="hidden" name="dataids"/>
<#list t.pairs(roles) as group><p><b>${group[0]}</b>
<#list group[1] as role><label><input type="checkbox" name="role" value="${role.id?c}" <#if granted?seq_contains(role.id?c)>checked</#if>/>${role.title!}</label></#list></p></#list>
<button type="submit">保存</button>
</form>
</@t.page>

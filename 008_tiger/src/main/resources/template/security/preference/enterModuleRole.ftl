<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="模块的角色">
<form method="post" action="${ctx}/security/preference_moduleRole.action" onsubmit="this.roleids.value = tigerChecked('role'); return tigerPost(this.action, this)">
<select name="moduleID" onchange="tigerModuleRoles(this.value)"><option value=""></option>
<#list moduleInfos as module><option value="${module.moduleId}">${module.name!module.moduleId}</option></#list></select>
<#list t.pairs(roles) as group><p><b>${group[0]}</b>
<#list group[1] as role><label><input type="checkbox" name="role" value="${role.id?c}"/>${role.title!}</label></#list></p></#list>
<input type="hidden" name="roleids"/><button type="submit">保存</button>
</form>
<script>
function tigerModuleRoles(id) {
  fetch('${ctx}/security/preference_listModuleRole.action?moduleID=' + encodeURIComponent(id), {credentials: 'same-origin'}).then(function (r) { return r.json(); })
    .then(function (ids) { document.querySelectorAll('input[name="role"]').forEach(function (c) { c.checked = ids.indexOf(Number(c.value)) >= 0; }); });
}
</script>
</@t.page>

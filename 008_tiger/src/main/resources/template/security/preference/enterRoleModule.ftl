<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="角色的模块">
<form method="post" action="${ctx}/security/preference_roleModule.action" onsubmit="this.moduleids.value = tigerChecked('module'); return tigerPost(this.action, this)">
<select name="roleID" onchange="tigerRole(this.value)"><option value=""></option>
<#list roles as role><option value="${role.id?c}">${role.title!}</option></#list></select>
<#list moduleInfos as module><label><input type="checkbox" name="module" value="${module.moduleId}"/>${module.name!module.moduleId}</label></#list>
<input type="hidden" name="moduleids"/><button type="submit">保存</button>
</form>
<script>
function tigerRole(id) {
  fetch('${ctx}/security/preference_listRoleModule.action?roleID=' + id, {credentials: 'same-origin'}).then(function (r) { return r.json(); })
    .then(function (ids) { document.querySelectorAll('input[name="module"]').forEach(function (c) { c.checked = ids.indexOf(c.value) >= 0; }); });
}
</script>
</@t.page>

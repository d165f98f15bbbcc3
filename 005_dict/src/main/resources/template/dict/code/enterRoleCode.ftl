<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="角色的代码">
<form method="post" action="${ctx}/dict/code_roleCode.action" onsubmit="this.dataids.value = tigerChecked('code'); return tigerPost(this.action, this)">
<select name="roleID" onchange="tigerRole(this.value)"><option value=""></option>
<#list roles as role><option value="${role.id?c}">${role.title!}</option></#list></select>
<#list t.pairs(codes) as group><p><b>${group[0]}</b>
<#list group[1] as code><label><input type="checkbox" name="code" value="${code.id}"/>${code.title!code.code}</label></#list></p></#list>
<input type="hidden" name="dataids"/><button type="submit">保存</button>
</form>
<script>
function tigerRole(id) {
  fetch('${ctx}/dict/code_queryCode.action?roleID=' + id, {credentials: 'same-origin'}).then(function (r) { return r.json(); })
    .then(function (ids) { document.querySelectorAll('input[name="code"]').forEach(function (c) { c.checked = ids.indexOf(c.value) >= 0; }); });
}
</script>
</@t.page>

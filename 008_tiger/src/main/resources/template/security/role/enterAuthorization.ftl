<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="角色授权：${role.title!role.name}">
<form method="post" action="${ctx}/security/role_grantAuthorization.action" onsubmit="return tigerGrant(this)">
<input type="hidden" name="roleName" value="${role.name}"/>
<input type="hidden" name="checkedData"/>
<ul>
<#list menuItems as item>
<#if !item.directory>
<#assign granted = roleMenuItem[item.id]!>
<li data-menu="${item.id}"><label><input type="checkbox" name="menu" value="${item.id}" <#if roleMenuItem[item.id]??>checked</#if>/>${item.title}</label>
<#if item.functions??><#list item.functions as function>
  <label><input type="checkbox" name="function" value="${function.id}" <#if granted?has_content && granted?seq_contains(function.id)>checked</#if>/>${function.title!function.id}</label>
</#list></#if>
</li>
</#if>
</#list>
</ul>
<button type="submit">保存</button>
</form>
<script>
function tigerGrant(form) {
  var data = [];
  form.querySelectorAll('li[data-menu]').forEach(function (li) {
    if (!li.querySelector('input[name="menu"]').checked) { return; }
    var functions = [];
    li.querySelectorAll('input[name="function"]:checked').forEach(function (c) { functions.push(c.value); });
    data.push(li.dataset.menu + ':' + functions.join(','));
  });
  form.checkedData.value = data.join(';');
  return tigerPost(form.action, form);
}
</script>
</@t.page>

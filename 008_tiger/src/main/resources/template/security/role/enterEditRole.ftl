<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="角色">
<@t.form action="${ctx}/security/role_${role???then('editRole', 'addRole')}.action"
    check="'${ctx}/security/role_checkRoleName.action?roleid=${(role.id?c)!}&amp;role_name=' + encodeURIComponent(this.elements['role.name'].value)">
<#if role??><input type="hidden" name="role.id" value="${role.id?c}"/></#if>
<p>角色名 <input name="role.name" value="${(role.name)!}" <#if (checked!'false') == 'true'>readonly</#if>/></p>
<p>标题 <input name="role.title" value="${(role.title)!}"/></p>
<p>描述 <textarea name="role.description">${(role.description)!}</textarea></p>
</@t.form>
<a href="#" onclick="fetch('${ctx}/security/role_checkRoleName.action?roleid=${(role.id?c)!}&amp;role_name=' + encodeURIComponent(document.querySelector('[name=&quot;role.name&quot;]').value)).then(function (r) { return r.text(); }).then(function (t) { document.getElementById('reply').textContent = t; }); return false;">检查角色名</a>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="编辑用户">
<form method="post" action="${ctx}/security/user_editUser.action" onsubmit="return tigerCheckPost('${ctx}/security/user_checkUserName.action?userid=${(user.id?c)!}&amp;user_username=' + encodeURIComponent(this.elements['user.username'].value), this)">
<input type="hidden" name="user.id" value="${(user.id?c)!}"/>
<#include "userForm.ftl">
<button type="submit">保存</button>
</form>
</@t.page>

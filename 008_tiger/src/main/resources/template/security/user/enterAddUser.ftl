<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="添加用户">
<form method="post" action="${ctx}/security/user_addUser.action" onsubmit="return tigerCheckPost('${ctx}/security/user_checkUserName.action?user_username=' + encodeURIComponent(this.elements['user.username'].value), this)">
<#include "userForm.ftl">
<p>密码 <input type="password" name="user.password"/></p>
<button type="submit">保存</button>
</form>
</@t.page>

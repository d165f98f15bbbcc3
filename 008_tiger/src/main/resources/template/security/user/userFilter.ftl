<#-- the user list's filters, grid and buttons (both layouts of userManager) -->
<@t.listForm action="${ctx}/security/user_listUser.action">
  用户名 <input name="user_username"/> 姓名 <input name="user_name"/>
  性别 <select name="user_sex"><option value=""></option><#list sexCode?keys as code><option value="${code}">${sexCode[code]}</option></#list></select>
  手机 <input name="user_mobile"/> 邮箱 <input name="user_email"/>
  启用 <select name="user_enable"><option value=""></option><option value="true">是</option><option value="false">否</option></select>
  <#if allowUseDepartment>机构 <input name="user_department"/></#if>
</@t.listForm>
<table id="grid"></table>
<script>tigerList(document.filter, 'grid', [['loginName', '用户名'], ['userName', '姓名'], ['sex', '性别'], ['mobile', '手机'],
  ['email', '邮箱'], ['department', '机构'], ['enable', '状态'], ['credentials', '凭据']],
  [['${ctx}/security/user_enterEditUser.action?userid=', '编辑'],
   <#if allowUseGroup == 'T'>['${ctx}/security/user_enterUserGroup.action?userid=', '组'], ['${ctx}/security/user_enterGrantUserGroup.action?userid=', '可授权组'],</#if>
   ['${ctx}/security/user_enterUserRole.action?userid=', '角色'], ['${ctx}/security/user_enterGrantUserRole.action?userid=', '可授权角色'],
   ['${ctx}/security/user_resetPassword.action?checkboxkeys=', '重置密码']], ${users});</script>
<a href="${ctx}/security/user_enterAddUser.action">添加</a>
<@t.rowsButton action="${ctx}/security/user_deleteUsers.action" label="删除"/>

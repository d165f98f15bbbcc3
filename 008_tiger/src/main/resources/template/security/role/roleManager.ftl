<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="角色管理">
<@t.listForm action="${ctx}/security/role_listRole.action">标题 <input name="role_title"/></@t.listForm>
<table id="grid"></table>
<script>tigerList(document.filter, 'grid', [['name', '角色名'], ['title', '标题'], ['desc', '描述']],
  [<#if roleState gt 0>['${ctx}/security/role_enterEditRole.action?roleid=', '编辑'],</#if>
   <#if isAdmin == 'true'>['${ctx}/security/role_enterAuthorization.action?roleid=', '授权'],</#if>
   <#if allowUseGroup == 'T'>['${ctx}/security/role_enterRoleGroup.action?roleid=', '组'],</#if>
   ['${ctx}/security/role_enterRoleUser.action?roleid=', '用户']], ${roles});</script>
<#if roleState gt 1>
<a href="${ctx}/security/role_enterEditRole.action">添加</a>
<@t.rowsButton action="${ctx}/security/role_deleteRoles.action" label="删除"/>
</#if>
</@t.page>

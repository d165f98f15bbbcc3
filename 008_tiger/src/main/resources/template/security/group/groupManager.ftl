<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="用户组管理">
<@t.listForm action="${ctx}/security/group_listGroup.action">标题 <input name="group_title"/></@t.listForm>
<table id="grid"></table>
<script>tigerList(document.filter, 'grid', [['groupTitle', '标题'], ['groupDesc', '描述']],
  [['${ctx}/security/group_enterEditGroup.action?groupid=', '编辑'], ['${ctx}/security/group_enterGroupRole.action?groupid=', '角色'],
   ['${ctx}/security/group_enterGrantGroupRole.action?groupid=', '可授权角色'], ['${ctx}/security/group_enterGroupUser.action?groupid=', '成员']], ${groups});</script>
<a href="${ctx}/security/group_enterEditGroup.action">添加</a>
<@t.rowsButton action="${ctx}/security/group_deleteGroups.action" label="删除"/>
</@t.page>

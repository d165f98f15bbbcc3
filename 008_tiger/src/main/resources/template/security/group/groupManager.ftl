<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="用户组管理">
<form action="${ctx}/security/group_listGroup.action">标题 <input name="group_title"/> <button type="submit">查询</button></form>
<table id="grid"></table>
<script>tigerGrid('grid', ${groups}, [['groupTitle', '标题'], ['groupDesc', '描述']],
  [['${ctx}/security/group_enterEditGroup.action?groupid=', '编辑'], ['${ctx}/security/group_enterGroupRole.action?groupid=', '角色'],
   ['${ctx}/security/group_enterGrantGroupRole.action?groupid=', '可授权角色'], ['${ctx}/security/group_enterGroupUser.action?groupid=', '成员']]);</script>
<a href="${ctx}/security/group_enterEditGroup.action">添加</a>
<@t.rowsButton action="${ctx}/security/group_deleteGroups.action" label="删除"/>
</@t.page>

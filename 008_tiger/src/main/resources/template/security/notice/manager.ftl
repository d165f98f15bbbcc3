<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="公告管理">
<@t.listForm action="${ctx}/security/notice_list.action">
  标题 <input name="data_title"/> 从 <input name="data_begintime" placeholder="yyyy-MM-dd"/> 到 <input name="data_endtime" placeholder="yyyy-MM-dd"/>
  <#if allowUseDepartment && isAdmin>机构 <input name="data_orgId"/></#if>
</@t.listForm>
<table id="grid"></table>
<script>tigerList(document.filter, 'grid', [['title', '标题'], ['orgName', '机构'], ['createTime', '时间'], ['creator', '发布人']],
  [['${ctx}/security/notice_view.action?dataid=', '查看'], ['${ctx}/security/notice_enterEdit.action?dataid=', '编辑']]);</script>
<a href="${ctx}/security/notice_enterAdd.action">添加</a>
<@t.rowsButton action="${ctx}/security/notice_delete.action" label="删除"/>
</@t.page>

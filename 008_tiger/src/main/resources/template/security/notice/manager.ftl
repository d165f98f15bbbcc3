<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="公告管理">
<form action="${ctx}/security/notice_list.action" onsubmit="tigerNotices(this); return false;">
  标题 <input name="data_title"/> 从 <input name="data_begintime" placeholder="yyyy-MM-dd"/> 到 <input name="data_endtime" placeholder="yyyy-MM-dd"/>
  <#if allowUseDepartment && isAdmin>机构 <input name="data_orgId"/></#if>
  <button type="submit">查询</button>
</form>
<table id="grid"></table>
<script>function tigerNotices(form) {
  fetch('${ctx}/security/notice_list.action?' + new URLSearchParams(new FormData(form)), {credentials: 'same-origin'}).then(function (r) { return r.json(); })
  .then(function (data) { tigerGrid('grid', data, [['title', '标题'], ['orgName', '机构'], ['createTime', '时间'], ['creator', '发布人']],
    [['${ctx}/security/notice_view.action?dataid=', '查看'], ['${ctx}/security/notice_enterEdit.action?dataid=', '编辑']]); });
}
tigerNotices(document.forms[0]);</script>
<a href="${ctx}/security/notice_enterAdd.action">添加</a>
<@t.rowsButton action="${ctx}/security/notice_delete.action" label="删除"/>
</@t.page>

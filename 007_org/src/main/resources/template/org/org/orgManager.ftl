<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="组织机构管理">
<#macro nodes list>
<ul><#list list as node><li><a href="#" onclick="tigerShow('${node.id}', this.parentNode); return false;">${node.text!}</a>
<#if node.ChildNodes??><@nodes list=node.ChildNodes/></#if></li></#list></ul>
</#macro>
<div id="orgTree"><a href="#" onclick="tigerShow('${orgTree.id}'); return false;">${orgTree.text!}</a>
<#if orgTree.ChildNodes??><@nodes list=orgTree.ChildNodes/></#if></div>
<label><input type="checkbox" id="showDeleted" onchange="tigerShow(tigerCurrent)"/>显示已删除</label>
<table id="grid"></table>
<a id="add" href="#">添加下级机构</a>
<@t.rowsButton action="${ctx}/org/org_disableOrg.action" label="禁用" name="orgBaseIds"/>
<@t.rowsButton action="${ctx}/org/org_enableOrg.action" label="启用" name="orgBaseIds"/>
<@t.rowsButton action="${ctx}/org/org_deleteOrg.action" label="删除" name="orgBaseIds"/>
<form method="post" action="${ctx}/org/org_refreshCache.action" onsubmit="return tigerPost(this.action, this)"><button type="submit">刷新缓存</button></form>
<a href="${ctx}/org/org_orgTypeManager.action">机构类型</a>
<script>
var tigerCurrent = '${(orgRoot?c)!""}';
function tigerShow(id, li) {
  if (!/^[0-9]+$/.test(id)) { return; }
  tigerCurrent = id;
  tigerExpand(li, '${ctx}/org/org_loadOrgTree.action?id=' + id + '&showDeleted=' + document.getElementById('showDeleted').checked, tigerShow);
  document.getElementById('add').href = '${ctx}/org/org_showAddOrgPage.action?parentOrgId=' + id;
  fetch('${ctx}/org/org_listOrg.action?currPage=1&pageSize=100&id=' + id + '&showDeleted=' + document.getElementById('showDeleted').checked,
    {credentials: 'same-origin'}).then(function (r) { return r.json(); })
    .then(function (data) { tigerGrid('grid', data, [['fullName', '名称'], ['simpleName', '简称'], ['type', '类型'], ['status', '状态']],
      [['${ctx}/org/org_showEditOrgPage.action?id=', '编辑']]); });
}
tigerShow(tigerCurrent);
</script>
</@t.page>

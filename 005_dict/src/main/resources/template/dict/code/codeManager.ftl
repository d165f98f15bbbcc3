<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="代码字典">
<#macro nodes list>
<ul><#list list as node><li><a href="#" onclick="tigerShow('${node.id}', this.parentNode); return false;">${node.text!}</a>
<#if node.ChildNodes??><@nodes list=node.ChildNodes/></#if></li></#list></ul>
</#macro>
<div id="codeTree"><@nodes list=codeTree.ChildNodes/></div>
<table id="grid"></table>
<#if isAdmin == "true">
<a id="add" href="${ctx}/dict/code_showAddCodePage.action">添加根代码</a>
<a href="${ctx}/dict/code_enterRoleCode.action">角色的代码</a>
</#if>
<@t.rowsButton action="${ctx}/dict/code_deleteCode.action" label="删除" name="codeIDS"/>
<script>
function tigerShow(id, li) {
  var add = document.getElementById('add');
  if (add) { add.href = '${ctx}/dict/code_showAddCodePage.action?parentCodeID=' + id; }
  tigerExpand(li, '${ctx}/dict/code_loadCodeTree.action?id=' + encodeURIComponent(id), tigerShow);
  fetch('${ctx}/dict/code_showTable.action?currPage=1&pageSize=100&codeID=' + id, {credentials: 'same-origin'}).then(function (r) { return r.json(); })
    .then(function (data) { tigerGrid('grid', data, [['code', '代码'], ['title', '名称'], ['sort', '分类'], ['flag', '标志']],
      [['${ctx}/dict/code_showModifyCodePage.action?codeID=', '编辑'], ['${ctx}/dict/code_enterCodeRole.action?codeID=', '角色'],
       ['${ctx}/dict/code_showAddCodePage.action?parentCodeID=', '添加下级']]); });
}
tigerShow('root');
</script>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="菜单设计">
<p>每行一个节点：<code>菜单或目录id:上级id:标题</code>，上级为 ROOT 是顶级；模块菜单的id来自右侧，新目录自取id。</p>
<form method="post" action="${ctx}/security/menu_saveMenuSchema.action" onsubmit="return tigerSchema(this)">
<textarea name="nodes" rows="20" cols="60" id="nodes"></textarea>
<p>删除（每行一个id）<br/><textarea name="deletes" rows="4" cols="60"></textarea></p>
<input type="hidden" name="treeNodes4Save"/><input type="hidden" name="treeNodes4Delete"/>
<button type="submit">保存</button>
</form>
<h3>模块菜单</h3>
<ul id="modules"></ul>
<script>
function tigerNodes(text) {
  return text.split('#').filter(function (s) { return s.trim(); }).map(function (s) { return eval('(' + s + ')'); });
}
function tigerId(id) { return id.substring(id.lastIndexOf('!') + 1); }
var stored = tigerNodes('${dbCompositeZtree?js_string}');
document.getElementById('nodes').value = stored.filter(function (n) { return n.pid; })
  .map(function (n) { return tigerId(n.id) + ':' + tigerId(n.pid) + ':' + n.name; }).join('\n');
tigerNodes('${xmlCompositeZtree?js_string}').forEach(function (n) {
  var li = document.createElement('li');
  li.textContent = tigerId(n.id) + ' ' + n.name;
  document.getElementById('modules').appendChild(li);
});
function tigerSchema(form) {
  form.treeNodes4Save.value = form.nodes.value.split('\n').filter(function (l) { return l.trim(); }).join(',');
  form.treeNodes4Delete.value = form.deletes.value.split('\n').filter(function (l) { return l.trim(); }).join(',');
  return tigerPost(form.action, form);
}
</script>
</@t.page>

<#-- the fields of the add and edit forms -->
<#list cssPath as path><link rel="stylesheet" href="${ctx}${path}"/></#list>
<#list jsPath as path><script src="${ctx}${path}"></script></#list>
<p>用户名 <input name="user.username" value="${(user.username)!}"/>
  <a href="#" onclick="fetch('${ctx}/security/user_checkUserName.action?userid=${(user.id?c)!}&amp;user_username=' + encodeURIComponent(this.closest('form').elements['user.username'].value)).then(function (r) { return r.text(); }).then(function (t) { document.getElementById('reply').textContent = t; }); return false;">检查</a></p>
<p>姓名 <input name="user.name" value="${(user.name)!}"/></p>
<p>性别 <select name="user.sex"><#list sexCode?keys as code><option value="${code}" <#if (user.sex)! == code>selected</#if>>${sexCode[code]}</option></#list></select></p>
<p>手机 <input name="user.mobile" value="${(user.mobile)!}"/> 邮箱 <input name="user.email" value="${(user.email)!}"/></p>
<p>启用 <select name="user.enable"><option value="true">是</option><option value="false" <#if user?? && !(user.enable!true)>selected</#if>>否</option></select></p>
<p>系统角色 <input name="user.sysroles" value="${(user.sysroles)!}"/> 排序号 <input name="user.ordernum" value="${(user.ordernum?c)!}"/></p>
<p>描述 <textarea name="user.description">${(user.description)!}</textarea></p>
<#if allowUseDepartment>
<p>机构 <input name="user.department" value="${(user.department)!}"/>
  <a href="${ctx}/security/user_loadOrg.action" onclick="tigerPickOrg(this); return false;">选择机构</a></p>
<script>
<#-- the organization tree of loadOrg under the link, deeper levels from loadOrgTree; a click fills 机构 -->
function tigerPickOrg(a) {
  var form = a.closest('form'), box = a.parentNode;
  if (box.querySelector('ul')) { return; }
  function pick(id, li) {
    form.elements['user.department'].value = id;
    tigerExpand(li, '${ctx}/security/user_loadOrgTree.action?id=' + id, pick);
  }
  function add(ul, node) {
    var li = document.createElement('li'), link = document.createElement('a');
    link.href = '#'; link.textContent = node.text;
    link.onclick = function () { pick(String(node.id), li); return false; };
    li.appendChild(link); ul.appendChild(li);
    if (node.ChildNodes) {
      var children = document.createElement('ul');
      node.ChildNodes.forEach(function (child) { add(children, child); });
      li.appendChild(children);
    }
  }
  fetch(a.href, {credentials: 'same-origin'}).then(function (r) { return r.json(); }).then(function (reply) {
    var ul = document.createElement('ul');
    reply.data.forEach(function (node) { add(ul, node); });
    box.appendChild(ul);
  });
}
</script>
</#if>
<#list extFields as field>
<p>${field.title!field.name} <@userModelExtField type="${field.fieldType}" id="${field.name}" name="user.${field.name}"/></p>
</#list>
<p>附加属性</p>
<#if userProps??><#list userProps as prop>
<p><input name="propertyName" value="${prop.name!}"/> = <input name="propertyValue" value="${prop.value!}"/></p>
</#list></#if>
<p><input name="propertyName"/> = <input name="propertyValue"/></p>

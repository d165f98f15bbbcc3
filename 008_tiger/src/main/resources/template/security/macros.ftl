<#-- Shared view helpers of the screens: the page frame, a grid filled from the list JSON (tigerList: a filter
     form whose 查询 posts to the list action and refreshes the grid on the page), a tree node's
     children loaded below it (tigerExpand: a node's url answers its children as [{id, text}]), a form that
     posts its fields and shows the text reply, and a chooser that posts addDataids/delDataids. -->
<#macro page title>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title}</title>
<script>
function tigerPost(url, form) {
  var data = new URLSearchParams(new FormData(form));
  fetch(url, {method: 'POST', body: data, credentials: 'same-origin'})
    .then(function (r) { return r.text(); })
    .then(function (t) { document.getElementById('reply').textContent = t; });
  return false;
}
function tigerCheckPost(checkUrl, form) {
  fetch(checkUrl, {credentials: 'same-origin'})
    .then(function (r) { return r.text(); })
    .then(function (t) { if (t === 'success') { tigerPost(form.action, form); } else { document.getElementById('reply').textContent = t; } });
  return false;
}
function tigerChecked(name) {
  var ids = [];
  document.querySelectorAll('input[name="' + name + '"]:checked').forEach(function (c) { ids.push(c.value); });
  return ids.join(',');
}
function tigerExpand(li, url, show) {
  if (!li || li.querySelector('ul')) { return; }
  fetch(url, {credentials: 'same-origin'}).then(function (r) { return r.json(); }).then(function (nodes) {
    var ul = document.createElement('ul');
    nodes.forEach(function (n) {
      if (/_EMPTY_/.test(n.id)) { return; }
      var child = document.createElement('li'), a = document.createElement('a');
      a.href = '#'; a.textContent = n.text;
      a.onclick = function () { show(String(n.id), child); return false; };
      child.appendChild(a); ul.appendChild(child);
    });
    li.appendChild(ul);
  });
}
function tigerGrid(id, data, cols, links) {
  var h = '<tr><th></th>';
  cols.forEach(function (c) { h += '<th>' + c[1] + '</th>'; });
  h += '<th></th></tr>';
  data.rows.forEach(function (r) {
    h += '<tr><td><input type="checkbox" name="row" value="' + r.id + '"/></td>';
    cols.forEach(function (c) { h += '<td>' + (r[c[0]] == null ? '' : r[c[0]]) + '</td>'; });
    h += '<td>';
    links.forEach(function (l) { h += '<a href="' + l[0] + r.id + '">' + l[1] + '</a> '; });
    h += '</td></tr>';
  });
  document.getElementById(id).innerHTML = h + '<tr><td colspan="20">' + data.totalCount + '</td></tr>';
}
function tigerList(form, id, cols, links, data) {
  form.onsubmit = function () {
    fetch(form.action, {method: 'POST', body: new URLSearchParams(new FormData(form)), credentials: 'same-origin'})
      .then(function (r) { return r.json(); })
      .then(function (d) { tigerGrid(id, d, cols, links); });
    return false;
  };
  if (data) { tigerGrid(id, data, cols, links); } else { form.onsubmit(); }
}
</script>
</head>
<body>
<p id="position"><@menuCurrentPosition spaceMark=" &gt; "/></p>
<h2>${title}</h2>
<#nested>
<pre id="reply"></pre>
</body>
</html>
</#macro>

<#-- a form posted without leaving the page; the reply shows under it. With check (a script expression giving
     the url of the screen's name check), the form posts only when the check answers success -->
<#macro form action check="">
<form method="post" action="${action}" onsubmit="return <#if check?has_content>tigerCheckPost(${check}, this)<#else>tigerPost(this.action, this)</#if>">
<#nested>
<button type="submit">保存</button>
</form>
</#macro>

<#-- a list's filter form (use tigerList on it); the page number posts as the list action's currPage -->
<#macro listForm action>
<form name="filter" method="post" action="${action}">
<#nested>
第 <input type="number" name="currPage" value="1" min="1"/> 页 <button type="submit">查询</button>
</form>
</#macro>

<#-- rows checked in the grid, posted as checkboxkeys (or the given name) -->
<#macro rowsButton action label name="checkboxkeys">
<form method="post" action="${action}" onsubmit="this.${name}.value = tigerChecked('row'); return tigerPost(this.action, this)">
<input type="hidden" name="${name}"/><button type="submit">${label}</button>
</form>
</#macro>

<#-- a Java map (such as pinyin letter -> items) as a sequence of [key, items] pairs -->
<#function pairs map>
<#local result = []>
<#list map.entrySet() as entry><#local result = result + [["${entry.key}", entry.value]]></#list>
<#return result>
</#function>

<#-- groups: [heading, items] pairs; checked items are assigned; the change posts as addDataids/delDataids -->
<#macro chooser action idName idValue groups selected locked=[]>
<#assign selectedIds = []>
<#list selected as s><#assign selectedIds = selectedIds + [s.id?c]></#list>
<#assign lockedValues = []>
<#list locked as l><#assign lockedValues = lockedValues + [l?is_number?then(l?c, l)]></#list>
<form method="post" action="${action}" onsubmit="return tigerChoose(this)">
<input type="hidden" name="${idName}" value="${idValue}"/>
<input type="hidden" name="addDataids"/><input type="hidden" name="delDataids"/>
<#list groups as group>
<#assign items = group[1]>
<p><b>${group[0]}</b>
<#list items as item>
<#assign itemId = item.id?c>
<label><input type="checkbox" name="choice" value="${itemId}" data-was="${selectedIds?seq_contains(itemId)?c}"
  <#if selectedIds?seq_contains(itemId)>checked</#if>
  <#if lockedValues?seq_contains(itemId) || lockedValues?seq_contains(item.name!"")>disabled</#if>/>${item.title!item.name!item.username}</label>
</#list>
</p>
</#list>
<button type="submit">保存</button>
</form>
<script>
function tigerChoose(form) {
  var add = [], del = [];
  form.querySelectorAll('input[name="choice"]').forEach(function (c) {
    if (c.checked && c.dataset.was === 'false') { add.push(c.value); }
    if (!c.checked && c.dataset.was === 'true') { del.push(c.value); }
  });
  form.addDataids.value = add.join(',');
  form.delDataids.value = del.join(',');
  return tigerPost(form.action, form);
}
</script>
</#macro>

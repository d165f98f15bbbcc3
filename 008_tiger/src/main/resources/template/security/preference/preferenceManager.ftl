<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="模块参数">
<ul><#list moduleInfos as module>
<li><a href="#" onclick="tigerModule('${module.moduleId}'); return false;">${module.name!module.moduleId}</a></li>
</#list></ul>
<a href="${ctx}/security/preference_enterRoleModule.action">角色的模块</a>
<a href="${ctx}/security/preference_enterModuleRole.action">模块的角色</a>
<div id="preferences"></div>
<script>
var tigerCurrentModule = null;
function tigerPreference(form) {
  form.moduleID.value = tigerCurrentModule;
  fetch(form.action, {method: 'POST', body: new URLSearchParams(new FormData(form)), credentials: 'same-origin'})
    .then(function (r) { return r.text(); })
    .then(function (t) { var html = document.createElement('textarea'); html.innerHTML = t; document.getElementById('reply').textContent = html.value; });
  return false;
}
function tigerModule(id) {
  tigerCurrentModule = id;
  fetch('${ctx}/security/preference_listPreference.action?moduleID=' + encodeURIComponent(id), {credentials: 'same-origin'})
    .then(function (r) { return r.text(); }).then(function (t) { document.getElementById('preferences').innerHTML = t; });
}
</script>
</@t.page>

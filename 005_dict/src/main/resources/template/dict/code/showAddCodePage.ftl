<#import "/template/security/macros.ftl" as t>
<@t.page title="添加代码">
<@t.form action="${base}/dict/code_saveCode.action"
    check="'${base}/dict/code_checkCode.action?code_root=${codeRoot}&amp;code_code=' + encodeURIComponent(this.elements['code.code'].value)">
<input type="hidden" name="code.root" value="${codeRoot}"/><input type="hidden" name="code.parent" value="${parent}"/>
<#if codeLevel??><input type="hidden" name="code.level" value="${codeLevel}"/></#if>
<p>代码 <input name="code.code"/>
  <a href="#" onclick="fetch('${base}/dict/code_checkCode.action?code_root=${codeRoot}&amp;code_code=' + encodeURIComponent(this.closest('form').elements['code.code'].value), {credentials: 'same-origin'}).then(function (r) { return r.text(); }).then(function (t) { document.getElementById('reply').textContent = t; }); return false;">检查</a></p>
<#include "codeForm.ftl">
</@t.form>
</@t.page>

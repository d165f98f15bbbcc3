<#import "/template/security/macros.ftl" as t>
<@t.page title="代码选择">
<form onsubmit="fetch('${base}/dict/codeSelector_loadCode.action?rootNode=' + encodeURIComponent(this.rootNode.value), {credentials: 'same-origin'}).then(function (r) { return r.text(); }).then(function (t) { document.getElementById('reply').textContent = t; }); return false;">
根代码 <input name="rootNode"/> <button type="submit">加载</button>
</form>
</@t.page>

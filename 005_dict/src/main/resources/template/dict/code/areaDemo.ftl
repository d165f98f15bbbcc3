<#import "/template/security/macros.ftl" as t>
<@t.page title="地区选择">
<form onsubmit="fetch('${base}/dict/areaSelector_getInitData.action?root=' + encodeURIComponent(this.root.value), {credentials: 'same-origin'}).then(function (r) { return r.text(); }).then(function (t) { document.getElementById('reply').textContent = t; }); return false;">
地区根代码 <input name="root"/> <button type="submit">加载</button>
</form>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<@t.page title="SQL脚本">
<p>每条语句以行末的 <code>;</code> 结束；<code>--</code> 或 <code>//</code> 开头的行是注释。</p>
<form method="post" action="${base}/dbmanager/sqlExecute_exe.action" onsubmit="return tigerPost(this.action, this)">
<textarea name="sqlScript" rows="15" cols="80"></textarea>
<p><label><input type="checkbox" name="autoCommit" value="true"/>每条语句自动提交</label>
<label><input type="checkbox" name="stopOnError" value="true"/>出错时停止</label></p>
<button type="submit">执行</button>
</form>
</@t.page>

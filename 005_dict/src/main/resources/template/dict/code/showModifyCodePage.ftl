<#import "/template/security/macros.ftl" as t>
<@t.page title="编辑代码 ${code.code}">
<@t.form action="${ctx}/dict/code_saveCode.action">
<input type="hidden" name="code.id" value="${code.id}"/>
<#include "codeForm.ftl">
</@t.form>
</@t.page>

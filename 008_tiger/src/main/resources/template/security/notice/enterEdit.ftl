<#import "/template/security/macros.ftl" as t>
<@t.page title="编辑公告">
<@t.form action="${base}/security/notice_edit.action">
<input type="hidden" name="data.id" value="${data.id?c}"/>
<#include "noticeForm.ftl">
</@t.form>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<@t.page title="添加公告">
<@t.form action="${base}/security/notice_add.action">
<#include "noticeForm.ftl">
</@t.form>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="用户管理">
<#include "userFilter.ftl">
</@t.page>

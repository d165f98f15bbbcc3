<#import "/template/security/macros.ftl" as t>
<@t.page title="编辑组织机构">
<@t.form action="${base}/org/org_updateOrg.action">
<input type="hidden" name="orgBase.id" value="${orgBase.id?c}"/><input type="hidden" name="orgBase.parentId" value="${orgBase.parentId?c}"/>
<input type="hidden" name="orgBase.status" value="${orgBase.status?c}"/>
<#if orgBase.level??><input type="hidden" name="orgBase.level" value="${orgBase.level?c}"/></#if>
<#include "orgForm.ftl">
</@t.form>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<@t.page title="添加组织机构">
<@t.form action="${base}/org/org_saveOrg.action">
<input type="hidden" name="parentOrgId" value="${parentOrgId?c}"/>
<#if orgLevel??><input type="hidden" name="orgBase.level" value="${orgLevel?c}"/></#if>
<#include "orgForm.ftl">
</@t.form>
</@t.page>

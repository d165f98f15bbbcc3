<#-- the fields of the add and edit forms -->
<p>标题 <input name="data.title" value="${(data.title)!}"/></p>
<#if allowUseDepartment && isAdmin><p>机构 <input name="data.orgId" value="${(data.orgId?c)!}"/></p></#if>
<p>内容<br/><textarea name="content" rows="10" cols="60">${(data.content)!}</textarea></p>

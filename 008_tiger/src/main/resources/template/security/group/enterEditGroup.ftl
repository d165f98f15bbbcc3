<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="用户组">
<@t.form action="${ctx}/security/group_${group???then('editGroup', 'addGroup')}.action"
    check="'${ctx}/security/group_checkGroupTitle.action?groupid=${(group.id?c)!}&amp;group_title=' + encodeURIComponent(this.elements['group.title'].value)">
<#if group??><input type="hidden" name="group.id" value="${group.id?c}"/></#if>
<p>标题 <input name="group.title" value="${(group.title)!}"/></p>
<p>描述 <textarea name="group.description">${(group.description)!}</textarea></p>
</@t.form>
</@t.page>

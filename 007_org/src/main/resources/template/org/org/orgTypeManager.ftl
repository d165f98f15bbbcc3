<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="组织机构类型">
<p>下级类型填类型id，以逗号隔开。</p>
<#-- the new type's row is posted only when it is filled in -->
<form method="post" action="${ctx}/org/org_saveOrgType.action" onsubmit="var title = this.elements['orgType.title'], sub = this.elements['orgType.subordinate'];
  title.disabled = sub.disabled = !title.value && !sub.value; tigerPost(this.action, this); title.disabled = sub.disabled = false; return false;">
<table>
<tr><th>id</th><th>名称</th><th>下级类型</th></tr>
<#list orgTypes.values() as type>
<tr><td>${type.id?c}<input type="hidden" name="orgTypeList[${type?index}].id" value="${type.id?c}"/></td>
<td><input name="orgTypeList[${type?index}].title" value="${type.title!}"/></td>
<td><input name="orgTypeList[${type?index}].subordinate" value="${type.subordinate!}"/></td></tr>
</#list>
<tr><td>新类型</td><td><input name="orgType.title"/></td><td><input name="orgType.subordinate"/></td></tr>
</table>
<button type="submit">保存</button>
</form>
<form method="post" action="${ctx}/org/org_delOrgType.action" onsubmit="return tigerPost(this.action, this)">
<#list orgTypes.values() as type><label><input type="checkbox" name="orgTypeCK" value="${type.id?c}"/>${type.title!}</label></#list>
<button type="submit">删除</button>
</form>
</@t.page>

<#-- the fields of the add and edit forms -->
<p>名称 <input name="code.title" value="${(code.title)!}"/> 描述 <input name="code.description" value="${(code.description)!}"/></p>
<p>分类 <input name="code.sort" value="${(code.sort)!}"/> 标志 <input name="code.flag" value="${(code.flag)!}"/>
  排序号 <input name="code.order" value="${(code.order?c)!}"/></p>
<p>别名 <#list 1..5 as i><input name="code.alias${i}" value="${(code['alias' + i])!}" size="8"/></#list></p>

<#import "/template/security/macros.ftl" as t>
<@t.page title="角色的用户组：${role.title!role.name}">
<@t.chooser action="${base}/security/role_roleGroup.action" idName="roleid" idValue=role.id?c groups=t.pairs(groups) selected=roleGroup/>
</@t.page>

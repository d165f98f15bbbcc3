<#import "/template/security/macros.ftl" as t>
<@t.page title="角色的用户：${role.title!role.name}">
<@t.chooser action="${base}/security/role_roleUser.action" idName="roleid" idValue=role.id?c groups=t.pairs(users) selected=roleUser locked=groupUserIds/>
</@t.page>

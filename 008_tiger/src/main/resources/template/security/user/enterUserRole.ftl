<#import "/template/security/macros.ftl" as t>
<@t.page title="用户角色：${user.name!user.username}">
<@t.chooser action="${base}/security/user_userRole.action" idName="userid" idValue=user.id?c groups=t.pairs(roles) selected=userRole locked=groupRoleIds/>
</@t.page>

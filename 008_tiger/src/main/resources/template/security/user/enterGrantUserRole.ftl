<#import "/template/security/macros.ftl" as t>
<@t.page title="可授权角色：${user.name!user.username}">
<@t.chooser action="${base}/security/user_grantUserRole.action" idName="userid" idValue=user.id?c groups=t.pairs(roles) selected=userRole locked=groupRoleIds/>
</@t.page>

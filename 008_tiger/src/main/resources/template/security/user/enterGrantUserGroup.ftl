<#import "/template/security/macros.ftl" as t>
<@t.page title="可授权用户组：${user.name!user.username}">
<@t.chooser action="${base}/security/user_grantUserGroup.action" idName="userid" idValue=user.id?c groups=t.pairs(groups) selected=userGroup/>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<@t.page title="用户组：${user.name!user.username}">
<@t.chooser action="${base}/security/user_userGroup.action" idName="userid" idValue=user.id?c groups=t.pairs(groups) selected=userGroup/>
</@t.page>

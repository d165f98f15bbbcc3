<#import "/template/security/macros.ftl" as t>
<@t.page title="组的可授权角色：${group.title!}">
<@t.chooser action="${base}/security/group_grantGroupRole.action" idName="groupid" idValue=group.id?c groups=t.pairs(roles) selected=groupRole/>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<@t.page title="组的成员：${group.title!}">
<@t.chooser action="${base}/security/group_groupUser.action" idName="groupid" idValue=group.id?c groups=t.pairs(users) selected=groupUser/>
</@t.page>

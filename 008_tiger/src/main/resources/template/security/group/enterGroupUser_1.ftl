<#import "/template/security/macros.ftl" as t>
<@t.page title="组的成员：${group.title!}">
<#assign byOrg = []>
<#list departments as department><#assign byOrg = byOrg + [[departmentObjectMapper.getTitle(department), userMaps[departmentObjectMapper.getId(department)]![]]]></#list>
<#assign byOrg = byOrg + [["其他", userMaps["otherDepart"]![]]]>
<@t.chooser action="${base}/security/group_groupUser.action" idName="groupid" idValue=group.id?c groups=byOrg selected=groupUser/>
</@t.page>

<#import "/template/security/macros.ftl" as t>
<@t.page title="角色的用户：${role.title!role.name}">
<#assign byOrg = []>
<#list departments as department><#assign byOrg = byOrg + [[departmentObjectMapper.getTitle(department), userMaps[departmentObjectMapper.getId(department)]![]]]></#list>
<#assign byOrg = byOrg + [["其他", userMaps["otherDepart"]![]]]>
<@t.chooser action="${base}/security/role_roleUser.action" idName="roleid" idValue=role.id?c groups=byOrg selected=roleUser locked=groupUserIds/>
</@t.page>

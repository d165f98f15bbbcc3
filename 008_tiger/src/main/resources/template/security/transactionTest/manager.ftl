<#import "/template/security/macros.ftl" as t>
<#assign ctx = base>
<@t.page title="事务检查">
<form method="post" action="${ctx}/security/transactionTest_testReadonly.action" onsubmit="return tigerPost(this.action, this)"><button type="submit">只读事务</button></form>
<form method="post" action="${ctx}/security/transactionTest_testRollback.action" onsubmit="return tigerPost(this.action, this)"><button type="submit">事务回滚</button></form>
</@t.page>

<#-- a module's preferences (HTML fragment): each value is posted to updatePreference, which echoes it -->
<#function text value><#return value?is_number?then(value?c, value?is_boolean?then(value?c, value))></#function>
<table>
<tr><th>参数</th><th>说明</th><th>默认值</th><th>值</th></tr>
<#list preferences as preference>
<tr><td>${preference.key}</td><td>${preference.title!}</td><td>${text(preference.defaultValue!"")}</td>
<td><#if preference.modifiable>
<form method="post" action="${ctx}/security/preference_updatePreference.action" onsubmit="return tigerPreference(this)">
<input type="hidden" name="moduleID"/><input type="hidden" name="preferenceKey" value="${preference.key}"/>
<input name="preferenceValue" value="${text(preference.value!"")}"/><button type="submit">修改</button>
</form>
<#else>${text(preference.value!"")}</#if></td></tr>
</#list>
</table>

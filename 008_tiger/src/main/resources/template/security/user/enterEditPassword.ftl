<#import "/template/security/macros.ftl" as t>
<@t.page title="修改密码">
<p>公钥（RSA，十六进制）：模数 <span id="modulus">${publicKeyModulus}</span> 指数 <span id="exponent">${publicKeyExponent}</span></p>
<@t.form action="${base}/security/user_editPassword.action">
<p>原密码 <input type="password" name="old_password"/></p>
<p>新密码 <input type="password" name="new_password"/></p>
</@t.form>
</@t.page>

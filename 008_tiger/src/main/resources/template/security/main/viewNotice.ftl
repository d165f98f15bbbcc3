<html>
<head><meta charset="UTF-8"><title>${data.title!}</title></head>
<body>
<h2 id="title">${data.title!}</h2>
<p>${data.orgName!} ${(data.createTime?string("yyyy-MM-dd HH:mm"))!}</p>
<div id="content">${data.content!}</div>
</body>
</html>

<html>
<head><title>test</title></head>
<body>${message}</body>
</html>

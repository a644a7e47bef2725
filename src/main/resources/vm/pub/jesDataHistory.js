#set(String ssId)
<h3>数据修改历史</h3>
<form id="dhForm">
<input type="hidden" name="f" value="*.DH0101">
<input type="hidden" name="ssId" value="${ssId}">
<input type="hidden" name="f.h.SS_ID:eq" value="${ssId}">
模板 <select name="f.h.TEMPLATE_ID:eq"><option value="">全部</option></select>
机构 <select name="f.h.BANK_ID:eq"><option value="">全部</option></select>
数据日期 <input name="startDate" size="10"> 至 <input name="endDate" size="10">
用户 <input name="user" size="10">
<button type="button" onclick="dhLoad(0)">查询</button>
</form>
<table id="dhTable" border="1"></table>
<p><button type="button" onclick="dhLoad(dhStart - 20)">上一页</button> <span id="dhInfo"></span> <button type="button" onclick="dhLoad(dhStart + 20)">下一页</button></p>
<script type="text/javascript">
var dhForm = document.getElementById("dhForm"), dhStart = 0;
function dhQuery(url, extra) {
	var p = new URLSearchParams(new FormData(dhForm));
	for (var k in extra) p.set(k, extra[k]);
	return fetch(url + "?" + p).then(function (r) { return r.json(); });
}
function dhOption(select, value, text) {
	var o = document.createElement("option");
	o.value = value;
	o.textContent = text;
	dhForm.elements[select].appendChild(o);
}
function dhLoad(start) {
	if (start < 0) return;
	dhQuery("getDataHistory.ajax", {start: start, limit: 20}).then(function (d) {
		dhStart = start;
		var t = document.getElementById("dhTable"), h = "<tr><th>模板</th><th>对象</th><th>列</th><th>机构</th><th>数据日期</th><th>用户</th><th>修改时间</th><th>原值</th><th>新值</th></tr>";
		t.innerHTML = h;
		d.datas.forEach(function (r) {
			var tr = t.insertRow();
			[r.templateId, r.objectKey, r.columnId, r.bankName, r.dataDate, r.userName, r.modifyTime, r.originalValue, r.updateValue].forEach(function (v) {
				tr.insertCell().textContent = v == null ? "" : v;
			});
		});
		document.getElementById("dhInfo").textContent = "共 " + d.count + " 条";
	});
}
dhQuery("getDataHistoryTemplates.ajax", {}).then(function (l) {
	l.forEach(function (t) { dhOption("f.h.TEMPLATE_ID:eq", t.TEMPLATE_ID, t.TEMPLATE_NAME); });
});
dhQuery("getInstAuthTree.ajax", {}).then(function addNodes(nodes) {
	(nodes || []).forEach(function (n) { dhOption("f.h.BANK_ID:eq", n.id, n.text); addNodes(n.children); });
});
dhLoad(0);
</script>

#set(String ssId, String isProcessChange, String title, String operType, String authFlag)
var ssId = "${escapeString(ssId)}", isProcessChange = "${escapeString(isProcessChange)}", operType = "${escapeString(operType)}", authFlag = "${escapeString(authFlag)}";
var limit = 20, start = 0, eyes = [];
function el(tag, props, text) {
	var e = document.createElement(tag);
	for (var k in props) e[k] = props[k];
	if (text != null) e.appendChild(document.createTextNode(text));
	return e;
}
document.title = "${escapeString(title)}";
document.body.appendChild(el("h3", {}, document.title));
var table = el("table", {border: 1}), info = el("p", {});
document.body.appendChild(table);
document.body.appendChild(info);
function load() {
	var p = new URLSearchParams({f: "*.4444", start: start, limit: limit, authFlag: authFlag, "f.SS_ID:eq": ssId, "f.OPER_TYPE:eq": operType});
	fetch("queryEyesLogs.ajax?" + p).then(function (r) { return r.json(); }).then(function (d) {
		eyes = d.eyes;
		table.innerHTML = "";
		var h = el("tr", {});
		["", "操作类型", "操作人", "操作时间", "操作内容"].forEach(function (t) { h.appendChild(el("th", {}, t)); });
		table.appendChild(h);
		eyes.forEach(function (e, i) {
			var tr = el("tr", {}), td = el("td", {});
			td.appendChild(el("input", {type: "checkbox", value: i}));
			tr.appendChild(td);
			[e.operTypeName, e.operUser, e.operDateTime, e.operContent].forEach(function (t) { tr.appendChild(el("td", {}, t)); });
			table.appendChild(tr);
		});
		info.textContent = "共 " + d.total + " 条";
	});
}
function submit(url) {
	var rows = [];
	table.querySelectorAll("input:checked").forEach(function (c) { rows.push(eyes[c.value]); });
	if (rows.length == 0) return;
	fetch(url + "?f=*.4444&isProcessChange=" + encodeURIComponent(isProcessChange), {method: "POST", headers: {"Content-Type": "application/json"}, body: JSON.stringify(rows)})
		.then(function (r) { return r.json(); }).then(function (d) { alert(d.success ? "操作成功" : d.msg); load(); });
}
var pass = el("button", {onclick: function () { submit("passEyesLogs.ajax"); }}, "审核通过");
var notPass = el("button", {onclick: function () { submit("notPassEyesLogs.ajax"); }}, "审核不通过");
var prev = el("button", {onclick: function () { if (start > 0) { start -= limit; load(); } }}, "上一页");
var next = el("button", {onclick: function () { start += limit; load(); }}, "下一页");
[pass, notPass, prev, next].forEach(function (b) { document.body.appendChild(b); });
load();

#set(List<Map> ssIds)
var subSystems = [
#for(Map s : ssIds)
	{ssId: "${escapeString((String) s.SS_ID)}", ssName: "${escapeString((String) s.SS_NAME)}"},
#end
];
var total = document.createElement("p");
document.body.appendChild(total);
fetch("getMyTaskTotalInfo.ajax?f=BSYS.MYTASK").then(function (r) { return r.json(); }).then(function (d) {
	total.textContent = "待办任务: " + d.taskSize;
});
subSystems.forEach(function (s) {
	var h = document.createElement("h3"), div = document.createElement("div");
	h.textContent = s.ssName;
	document.body.appendChild(h);
	document.body.appendChild(div);
	fetch("toTasksView.do?" + new URLSearchParams({f: "*.BSYS.0302", ssId: s.ssId})).then(function (r) { return r.text(); }).then(function (t) { div.innerHTML = t; });
});

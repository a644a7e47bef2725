#set(String ssId, String instId, Map<String, String> conditionMap, String instName, String userId, Boolean panelLayout)
#set(String viewUrl = panelLayout ? "toTasksView2.ajax" : "toTasksView.do")
<h3>我的任务</h3>
<p>${instName} ${userId}</p>
<form id="taskForm">
#for(String k : conditionMap.keySet())
<input type="hidden" name="${k}" value="${conditionMap.get(k)}">
#end
</form>
<div id="taskPanels"></div>
<script type="text/javascript">
fetch("${viewUrl}?" + new URLSearchParams(new FormData(document.getElementById("taskForm"))))
	.then(function (r) { return r.text(); }).then(function (t) { document.getElementById("taskPanels").innerHTML = t; });
</script>

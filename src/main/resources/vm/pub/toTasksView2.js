#set(String ssId, String instId, String instName, String userId, List<Map> panelList)
<table border="1">
<tr><th>${instName}</th></tr>
#for(Map p : panelList)
<tr><td>
#for(Object k : p.keySet())
${k}: ${p.get(k)}<br>
#end
</td></tr>
#end
</table>

#set(String ssId, String instId, String instName, String userId, List<Map> panelList)
#if(panelList.isEmpty())
<p>${instName}: 没有待办任务</p>
#end
#for(Map p : panelList)
<fieldset>
<dl>
#for(Object k : p.keySet())
<dt>${k}</dt><dd>${p.get(k)}</dd>
#end
</dl>
</fieldset>
#end

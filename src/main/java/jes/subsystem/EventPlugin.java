/*
 * Declares one plugin hook that is handed an EventContext when an event is fired.
 */
package jes.subsystem;

import jes.context.EventContext;
import jes.pub.annotation.PluginDesc;

/**
 * 事件触发插槽；
 */
@PluginDesc(name="EventPlugin",desc="jes体系事件处理")
public interface EventPlugin {

	@PluginDesc(name="jesEvent",desc="触发事件")
	void jesEvent(EventContext eventContext);
	
	
}

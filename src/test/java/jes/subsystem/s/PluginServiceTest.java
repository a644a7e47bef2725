/*
 * Registers two EventPlugin singletons directly in the parent context's bean factory: one throws,
 * one records the context it receives. The test then checks that PluginService sees them only
 * after register re-scans by type, that forEach continues past a failing plugin, and that an
 * unregistered type is tolerated. The finally block removes both beans and re-registers, so later
 * tests see an empty list again. Then it checks SlotManager resolving a registered class to its
 * bean, or null when none exists.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import jes.JesWebTest;
import jes.context.EventContext;
import jes.subsystem.EventPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.SlotManager.SlotType;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 插件(按类型注册 Spring bean, 逐个调用, 一个失败不影响其他)与扩展点(按类全名取 bean).
 */
public class PluginServiceTest extends JesWebTest {

	@Autowired
	private PluginService plugins;

	@Autowired
	private SlotManager slots;

	/**
	 * Filled by the recording plugin. Its size shows how many successful plugin calls happened.
	 */
	private final List<Object> calls = new ArrayList<Object>();

	@Test
	public void eventPluginsAndSlots() {
		DefaultListableBeanFactory bf = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) wac.getParent()).getBeanFactory();
		bf.registerSingleton("kit.bad", new EventPlugin() {
			public void jesEvent(EventContext c) {
				throw new IllegalStateException("KIT");
			}
		});
		bf.registerSingleton("kit.good", new EventPlugin() {
			public void jesEvent(EventContext c) {
				calls.add(c);
			}
		});
		try {
			assertSame(plugins, PluginService.getSpringInstance());
			// The beans already exist, yet the list is still empty, so the map reflects the last
			// register call rather than the live context.
			assertTrue(plugins.getPluginMap().get(EventPlugin.class).isEmpty());
			plugins.register(EventPlugin.class);
			plugins.forEach(EventPlugin.class, new PluginCaller<EventPlugin>() {
				public void call(EventPlugin p) {
					p.jesEvent(EventContext.getInstance());
				}
			});
			// The throwing plugin's exception did not escape forEach, and the recording plugin
			// still ran exactly once.
			assertEquals(1, calls.size());
			assertSame(EventContext.getInstance(), calls.get(0));
			// Runnable was never registered, and forEach with a null caller returns without error.
			plugins.forEach(Runnable.class, null);
		} finally {
			bf.destroySingleton("kit.bad");
			bf.destroySingleton("kit.good");
			// Re-scanning after the beans are destroyed drops them from the plugin list.
			plugins.register(EventPlugin.class);
		}

		slots.register("KIT", SlotType.flowSwitch, WorkCalendarService.class);
		assertSame(WorkCalendarService.getInstance(), slots.getBean("KIT", SlotType.flowSwitch));
		slots.register("KITB", SlotType.flowSwitch, Runnable.class);
		// No bean of type Runnable exists, so the slot resolves to null instead of throwing.
		assertNull(slots.getBean("KITB", SlotType.flowSwitch));
	}
}

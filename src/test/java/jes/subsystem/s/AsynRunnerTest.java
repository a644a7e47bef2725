/*
 * Runs one task on each of the three pools and identifies the pool by its thread name with the
 * trailing number removed. It then checks that the deferred queue releases tasks by due time
 * rather than by submission order.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jes.JesWebTest;
import jes.pub.runtime.DeferTask;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 计算/前台/枭三个线程池与延迟队列.
 */
public class AsynRunnerTest extends JesWebTest {

	@Autowired
	private AsynRunner asynRunner;

	@Test
	public void poolsRunOnTheirThreadsAndDeferredTasksWaitForTheirTime() throws Exception {
		final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		Runnable r = new Runnable() {
			public void run() {
				// Dropping the trailing digits lets names compare per pool: a name ending in
				// "-thread-3" becomes "-thread-".
				seen.add(Thread.currentThread().getName().replaceAll("\\d+$", ""));
			}
		};
		asynRunner.runCalc(r, "BG");
		asynRunner.run(r, "BG");
		asynRunner.runOwl(r, "BG");
		// A TreeSet sorts the names, because the three pools may finish in any order.
		TreeSet<String> pools = new TreeSet<String>();
		for (int i = 0; i < 3; i++)
			pools.add(seen.poll(5, TimeUnit.SECONDS));
		assertEquals("[AsynRunner-Calc-thread-, AsynRunner-Owl-thread-, AsynRunner-Web-thread-]", pools.toString());

		final long due = System.currentTimeMillis() + 1500;
		// Due 1500 ms from now. When it runs it reports whether the clock had reached that time,
		// which checks that it was not released early.
		asynRunner.runDefer(new DeferTask(due) {
			public void run() {
				seen.add("late, due " + (System.currentTimeMillis() >= due));
			}
		});
		// Submitted second with due time 0 yet expected first, so the queue orders by due time,
		// not by arrival.
		asynRunner.runDefer(new DeferTask(0) {
			public void run() {
				seen.add("now");
			}
		});
		assertEquals("now", seen.poll(10, TimeUnit.SECONDS));
		assertEquals("late, due true", seen.poll(10, TimeUnit.SECONDS));
	}
}

/*
 * Exercises four thread helpers without Spring: a periodic loop that can be cancelled, a retrying
 * async runner, a thread that records a heartbeat, and a reader for subprocess output. Each check
 * waits through a latch or a join with a timeout, so a stuck helper fails the test instead of
 * hanging it.
 */
package jes.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * 线程工具: 周期执行与取消, 失败重试, 带心跳的线程, 子进程输出读取.
 */
public class ThreadHelpersTest {

	@Test
	public void loopRetryAndHeartbeat() throws Exception {
		final CountDownLatch three = new CountDownLatch(3);
		LoopRunner loop = new LoopRunner("KIT-loop");
		loop.schedule(new TimerTask() {
			public void run() {
				three.countDown();
			}
		}, 0, 10);
		// A 10 ms period must fire three times within 5 seconds.
		assertTrue(three.await(5, TimeUnit.SECONDS));
		loop.cancel();

		final AtomicInteger tries = new AtomicInteger();
		Runnable failing = new Runnable() {
			public void run() {
				if (tries.incrementAndGet() < 3) {
					throw new IllegalStateException("KIT");
				}
			}
		};
		// Trace: the first two calls throw and the third succeeds, so tries stops at 3 within the
		// limit of 5.
		new AsyncRetryRunner().run(failing, 5, 0).join(5000);
		assertEquals(3, tries.get());
		tries.set(-10);
		new AsyncRetryRunner().run(failing, 1, 0).join(5000);
		// With a limit of 1 there are still two calls: -10 becomes -9 and then -8, and both calls
		// throw.
		assertEquals(-8, tries.get());

		ThreadWithHeart t = new ThreadWithHeart("KIT-heart") {
			public void runTask() {
				tries.set(100);
			}
		};
		t.start();
		t.join(5000);
		assertEquals(100, tries.get());
		// The run flag is false once runTask has returned, while the heartbeat map still holds the
		// thread's name.
		assertFalse(t.getRunTask());
		assertTrue(ThreadWithHeart.getHeartbeatMap().containsKey("KIT-heart"));
		assertEquals(19, t.getHeartbeat4view().length());
	}

	@Test
	public void processOutput() throws Exception {
		// Reading the result, output lines are joined without line breaks and cut to 3 characters:
		// ab, cd and 中 become abc.
		Process p = new ProcessBuilder("printf", "ab\\ncd\\n中\\n").start();
		StreamGobbler g = new StreamGobbler(p.getInputStream(), "OUT", 3, "WARN", "UTF-8");
		g.start();
		g.join(5000);
		assertEquals("abc", g.getOut());
		// Waits for the child process so it does not outlive the test.
		p.waitFor();
	}
}

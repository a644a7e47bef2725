/*
 * Runs Workshop pipelines in which a producer feeds items to an optional middleman and then to a
 * consumer, each stage on worker threads. The sums are asserted right after start returns, so
 * start returns only once the pipeline has drained. summer adds each item into the shared sum. It
 * takes plain Long values or, for rows from the SQL producer, the N column of a Map.
 */
package jes.tools.workshop;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import jes.JesWebTest;
import jes.tools.workshop.helper.ConsumerTemplate;
import jes.tools.workshop.helper.MiddlemanTemplate;
import jes.tools.workshop.helper.ProducerTemplate4IteratorCall;
import jes.tools.workshop.helper.ProducerTemplate4SigleCall;
import jes.tools.workshop.helper.SimpleSelectSqlProducer;

import org.junit.Test;

/**
 * 生产者 -> 加工者 -> 消费者 流水线, 各工位多线程.
 */
public class WorkshopTest extends JesWebTest {

	private final AtomicLong sum = new AtomicLong();

	/**
	 * Counts up from 1 and returns null after last to end production; at failAt it throws instead,
	 * and -1 is never reached.
	 */
	private ProducerTemplate4IteratorCall<Long> upTo(final long last, final long failAt) {
		return new ProducerTemplate4IteratorCall<Long>() {
			final AtomicLong value = new AtomicLong();

			@Override
			public Long product() {
				long v = value.incrementAndGet();
				if (v == failAt) {
					throw new IllegalStateException("KIT failure");
				}
				return v <= last ? v : null;
			}
		};
	}

	private final ConsumerTemplate<Object> summer = new ConsumerTemplate<Object>() {
		@Override
		public void consume(Object p) {
			// Rows from SimpleSelectSqlProducer arrive as Maps keyed by column name; other items
			// are Longs.
			sum.addAndGet(p instanceof Map ? ((Number) ((Map<?, ?>) p).get("N")).longValue() : (Long) p);
		}
	};

	@Test
	public void threeStagesWithSeveralThreads() {
		Workshop w = new Workshop(upTo(100, -1), new MiddlemanTemplate<Long, Long>() {
			@Override
			public Long process(Long p) {
				return p * 2;
			}
		}, summer);
		w.start(10, 2, 2, 3);
		// 1..100 sums to 5050 and is doubled by the middleman, giving 10100.
		assertEquals(10100, sum.get());
		assertEquals(100, w.getProductionCountOfProducer());
		assertEquals(100, w.getProductionCountOfConsumer());
		assertEquals(false, w.isRunning());
	}

	@Test
	public void singleCallProducerThreadThatEndsFirstStopsNoConsumer() {
		final CountDownLatch firstEnded = new CountDownLatch(1);
		final AtomicInteger calls = new AtomicInteger();
		Workshop w = new Workshop(new ProducerTemplate4SigleCall<Object>() {
			@Override
			public long productAll(WorkArea<Object> workArea) {
				// The first productAll call returns at once with nothing produced; any later call
				// waits for destory and then puts 1, 2 and 3.
				if (calls.getAndIncrement() == 0) {
					return 0;
				}
				try {
					firstEnded.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				for (long i = 1; i <= 3; i++) {
					// The test finishes only if destory runs while this call is still waiting, and
					// the consumer still takes all three items: sum 6, count 3.
					put(workArea, i);
				}
				return 3;
			}

			@Override
			public void destory() {
				firstEnded.countDown();
			}
		}, summer);
		w.start(10, 2, 1, 1);
		assertEquals(6, sum.get());
		assertEquals(3, w.getProductionCountOfConsumer());
	}

	@Test
	public void sqlProducerAndFailingProducer() {
		// No middleman: the three rows give N = 1, 2, 3, which sum to 6.
		Workshop w = new Workshop(new SimpleSelectSqlProducer("SELECT 1 AS N UNION ALL SELECT 2 UNION ALL SELECT 3"), summer);
		w.start(2, 1, 1, 2);
		assertEquals(6, sum.get());
		assertEquals(3, w.getProductionCountOfProducer());
		assertEquals(3, w.getProductionCountOfConsumer());

		sum.set(0);
		// The producer throws at 6, so only 1..5 reach the consumer (15), and start returns
		// without passing the exception on.
		w = new Workshop(upTo(100, 6), summer);
		w.start();
		assertEquals(15, sum.get());
		try {
			// Adding a middleman to a Workshop with no producer must throw IllegalStateException;
			// getting past the catch fails the test.
			new Workshop().addMiddleman(null);
		} catch (IllegalStateException e) {
			return;
		}
		throw new AssertionError("middleman before producer");
	}
}

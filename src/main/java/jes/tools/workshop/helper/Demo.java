/*
 * Two runnable wirings of a Workshop from anonymous templates: the producer emits Long values, the
 * middleman doubles each one, and the consumer prints what it gets along with the current thread.
 * main starts the workshop and then prints the producer and consumer production counts. main0
 * keeps its counter in the producer's context rather than in a field.
 */
package jes.tools.workshop.helper;

import java.util.concurrent.atomic.AtomicLong;

import jes.tools.workshop.Workshop;

public class Demo {

	public static void main(String[] args) {
		Workshop w = new Workshop(
				new ProducerTemplate4IteratorCall<Long>() {
					// AtomicLong keeps the increment atomic, so concurrent product calls each get
					// a distinct value.
					AtomicLong value = new AtomicLong(0L);

					@Override
					public Long product() {
						long v = value.incrementAndGet();
						// From the millionth call on, the producer prints the counter and throws
						// instead of returning a value.
						if(v >= 1000000L){
							System.out.println("AtomicLong:" + value.longValue());
							throw new RuntimeException("Test Exception");
						}
						System.out.println(Thread.currentThread() + "++++++" + v);
						return v;
					}
				},
				new MiddlemanTemplate<Long,Long>() {
					@Override
					public Long process(Long middle) {
						System.out.println(Thread.currentThread() + "=======" + middle + "->" + middle*2);
						return middle*2;
					}
				},
				new ConsumerTemplate<Long>() {
					@Override
					public void consume(Long production) {
						System.out.println(Thread.currentThread() + "-------" + production);
					}
				}
				);
		w.start(100, 2, 2, 2);
		System.out.println("=======================================================================");
		System.out.println("getProductionCountOfProducer:" + w.getProductionCountOfProducer());
		System.out.println("getProductionCountOfConsumer:" + w.getProductionCountOfConsumer());
		System.out.println("=======================================================================");
	}

	public static void main0(String[] args) {
		new Workshop(
				new ProducerTemplate4IteratorCall<Long>() {
					@Override
					public void init(int index) {
						// Seeds this producer's context counter with the index passed to init.
						super.getContext().put("value", new Long(index));
					}
					@Override
					public Long product() {
						Long value = (Long)getContext().get("value");
						value++;
						getContext().put("value", value);
						System.out.println(Thread.currentThread() + "++++++" + value);
						// Once the counter reaches 5 this returns null; with index 0 the values
						// are 1, 2, 3, 4 and then null.
						return value<5?value:null;
					}
				},
				new MiddlemanTemplate<Long,Long>() {
					@Override
					public Long process(Long middle) {
						System.out.println(Thread.currentThread() + "=======" + middle + "->" + middle*2);
						return middle*2;
					}
				},
				new ConsumerTemplate<Long>() {
					@Override
					public void consume(Long production) {
						System.out.println(Thread.currentThread() + "-------" + production);
					}
				}
				).start(100, 2, 1, 2);
	}
}

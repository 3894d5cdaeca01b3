/*
 * Runs the messaging library end to end against an ActiveMQ broker started inside the JVM with
 * persistence off. setUp gives each test a fresh factory with one pooled connection, the
 * tenant/instance MAPPING, and send and receive queues named after a static counter, so messages
 * cannot leak between tests; tearDown closes it. A HandleError records the reporting module's name
 * and releases a semaphore, so tests can check which class reported and wait for errors that
 * arrive asynchronously. Collect is a plain JMS listener that gathers texts. EchoEvent is the
 * handler that answers requests routed through a ReceiveEvent.
 */
package com.zalribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalribex.activemq.api.ActivemqMessageResponse;
import com.zalribex.activemq.api.ActivemqProducer;
import com.zalribex.activemq.api.HandleError;
import com.zalribex.activemq.api.ZalribexDelegator;
import com.zalribex.activemq.core.ZalribexActivemqConsumer;
import com.zalribex.activemq.core.ZalribexActivemqFactory;
import com.zalribex.activemq.core.ZalribexActivemqProducer;
import com.zalribex.activemq.core.ZalribexHandleResponse;
import com.zalribex.activemq.core.ZalribexMessageListener;
import com.zalribex.activemq.core.ZalribexMessageResponse;
import com.zalribex.jms.data.JaxbConvert;
import com.zalribex.jms.data.ZalribexMessage;
import com.zalribex.jms.event.AbstractZalribexEvent;
import com.zalribex.jms.event.ReceiveEvent;
import com.zalribex.jms.event.SendEvent;
import com.zalribex.jms.event.ZalribexEvent;
import com.zalribex.jms.event.ZalribexEventFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of ../shared/JOBS.md, on the in-process broker.
 */
public class JobsTest {
	
	static final String URL = "vm://localhost?broker.persistent=false";
	
	/**
	 * Delegators are "tenant/instance" strings; a null delegator fails here as in a real mapping.
	 */
	static final ZalribexDelegator MAPPING = new ZalribexDelegator() {
		
		@Override
		public String getTenantId(Object delegator) {
			// For "t1/a" the split gives t1 as the tenant.
			return delegator.toString().split("/")[0];
		}
		
		@Override
		public String getInstanceId(Object delegator) {
			// For "t1/a" this gives the instance a; a delegator without a slash throws
			// ArrayIndexOutOfBoundsException.
			return delegator.toString().split("/")[1];
		}
	};
	
	/**
	 * Replies with the request's fields, its type turned into RETURN_LISTENER_ID and the
	 * delegator and call count of this instance added to the datas.
	 */
	public static class EchoEvent extends AbstractZalribexEvent {
		
		/**
		 * Counts handle calls on this instance. The dispatch test expects 1 on every reply, which
		 * holds only if each message gets a new event.
		 */
		private int calls;

		@Override
		public ActivemqMessageResponse handle(final ZalribexMessage data) {
			calls++;
			return new ZalribexMessageResponse() {
				
				@Override
				public ZalribexMessage getMessage() {
					// Copied into an ArrayList so that add works whatever kind of list the request
					// carried, such as a fixed-size one.
					List<String> datas = new ArrayList<String>(data.getDatas());
					// With delegator "t2/b", the first call appends "t2/b 1".
					datas.add(delegator + " " + calls);
					data.setDatas(datas);
					// The request object itself becomes the reply, so its messageId and user carry
					// over unchanged, as the get test checks.
					data.setType(RETURN_LISTENER_ID);
					return data;
				}
			};
		}
	}
	
	static class Collect implements MessageListener {
		
		/**
		 * Synchronized because onMessage runs on consumer threads while the test thread reads.
		 */
		final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
		final CountDownLatch latch;
		
		Collect(int count) {
			latch = new CountDownLatch(count);
		}

		@Override
		public void onMessage(Message message) {
			messages.add(message);
			latch.countDown();
		}
		
		List<String> texts() throws Exception {
			// Fails unless the expected count arrives within five seconds; any extra messages are
			// still collected.
			assertTrue(latch.await(5, TimeUnit.SECONDS));
			List<String> texts = new ArrayList<String>();
			for(Message message: messages) {
				texts.add(((TextMessage) message).getText());
			}
			// each send has a session of its own, so the order is not kept
			Collections.sort(texts);
			return texts;
		}
	}
	
	/**
	 * Module names given to the error handler, in the order reported; callbacks may come from
	 * listener threads.
	 */
	final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * Released once per reported error, so a test can wait for a given number of asynchronous
	 * reports.
	 */
	final Semaphore reported = new Semaphore(0);
	
	/**
	 * Static because JUnit creates a new instance for each test method; counting the tests gives
	 * each one its own queue names.
	 */
	static int tests;
	
	ZalribexActivemqFactory factory;
	
	@Before
	public void setUp() {
		tests++;
		factory = factory(URL, "admin");
	}
	
	@After
	public void tearDown() {
		factory.close();
	}
	
	/**
	 * Password is always "secret"; url and user vary so that the error test can build failing
	 * factories.
	 */
	ZalribexActivemqFactory factory(String url, String user) {
		// one pooled connection: on another, a reply can go out before that connection has heard of
		// the temporary reply queue, and ActiveMQ refuses it as a deleted destination
		ZalribexActivemqFactory factory = new ZalribexActivemqFactory(url, user, "secret", 1);
		factory.setZalribexDelegator(MAPPING);
		// a queue of its own for each test
		factory.setSend("events" + tests);
		factory.setReceive("events" + tests);
		factory.setHandleError(new HandleError() {
			
			@Override
			public void handle(Exception e, String module) {
				// The module is a class name, as the error test's assertions show.
				errors.add(module);
				reported.release();
			}
		});
		return factory;
	}
	
	static ZalribexMessage message(String type, String... datas) {
		ZalribexMessage message = new ZalribexMessage();
		message.setType(type);
		// The messageId is "m-" followed by the type; PRODUCT_PUBLISH gives "m-productPublish".
		message.setMessageId("m-" + type);
		message.setDatas(Arrays.asList(datas));
		return message;
	}
	
	/**
	 * Maps GET_LISTENER_ID to EchoEvent and subscribes the receive event to the receive queue.
	 * Because send and receive share a name, SendEvent messages reach it. The event is returned so
	 * a test can map more types.
	 */
	ReceiveEvent listen(Object delegator) {
		ReceiveEvent receive = new ZalribexEventFactory(factory).getReceiveEvent(delegator);
		receive.putEvent(ZalribexEvent.GET_LISTENER_ID, EchoEvent.class);
		factory.createConsumer(delegator).receiveMessageQueue(factory.getReceive(), receive);
		return receive;
	}

	@Test
	public void queueMessagesReachTheListener() throws Exception {
		Collect collect = new Collect(5);
		// the tenant's session is open, as while a request waits for its reply
		((ZalribexActivemqProducer) factory.createProducer("t1/a")).getSession();
		factory.createConsumer("t1/a").receiveMessageQueue("jobs.queue", collect);
		ActivemqProducer producer = factory.createProducer("t1/a");
		for(String text: new String[] {"m1", "m2", "m3"}) {
			producer.sendMessageQueue("jobs.queue", text);
		}
		ZalribexActivemqProducer transacted = (ZalribexActivemqProducer) factory.createProducer("t1/a");
		transacted.setTransactionEnabled(true);
		transacted.sendMessageQueue("jobs.queue", "m4");
		// another tenant now has the pooled session that the first send used
		ZalribexActivemqProducer other = (ZalribexActivemqProducer) factory.createProducer("t2/b");
		other.setTransactionEnabled(true);
		other.getSession();
		// The transacted producer is still expected to deliver after tenant t2 took the pooled
		// session. All five texts must arrive, and no error may be reported.
		transacted.sendMessageQueue("jobs.queue", "m5");
		assertEquals(Arrays.asList("m1", "m2", "m3", "m4", "m5"), collect.texts());
		assertEquals(Collections.emptyList(), errors);
	}
	
	@Test
	public void topicMessagesReachEverySubscriber() throws Exception {
		Collect first = new Collect(2), second = new Collect(2);
		// Both subscribe before any send, since a topic only delivers to subscribers already
		// listening.
		factory.createConsumer("t1/a").receiveMessageTopic("jobs.topic", first);
		factory.createConsumer("t2/b").receiveMessageTopic("jobs.topic", second);
		factory.createProducer("t1/a").sendMessageTopic("jobs.topic", "one");
		factory.createProducer("t1/a").sendMessageTopic("jobs.topic", "two");
		assertEquals(Arrays.asList("one", "two"), first.texts());
		assertEquals(Arrays.asList("one", "two"), second.texts());
	}
	
	@Test
	public void correlationFilterLetsThroughOnlyItsInstanceAndAll() throws Exception {
		Collect a = new Collect(2), b = new Collect(2);
		factory.createConsumer("t1/a").receiveMessage("jobs.addressed", "topic", a, true);
		factory.createConsumer("t1/b").receiveMessage("jobs.addressed", "topic", b, true);
		// Instance a should receive only "to a" and "to ALL", and instance b only "to b" and "to
		// ALL". Sorted, "to ALL" comes first, because 'A' sorts before 'a'.
		for(String target: new String[] {"b", "a", "other", "ALL"}) {
			factory.createProducer("t1/a").sendMessage("jobs.addressed", "topic", "to " + target, target, null);
		}
		assertEquals(Arrays.asList("to ALL", "to a"), a.texts());
		assertEquals(Arrays.asList("to ALL", "to b"), b.texts());
		for(Message message: a.messages) {
			// The correlation ID is the target, a dash, then 36 hex digits and dashes in UUID
			// form.
			assertTrue(message.getJMSCorrelationID().matches("(a|ALL)-[0-9a-f-]{36}"));
		}
	}
	
	@Test(timeout = 10000)
	public void requestGetsTheListenersResponse() throws Exception {
		ZalribexMessageListener listener = new ZalribexMessageListener() {
			
			@Override
			protected ActivemqMessageResponse listener(TextMessage message) {
				try {
					ZalribexEvent event = new EchoEvent();
					// getDelegator returns the "t2/b" set below, which ends up in the echoed
					// datas.
					event.setDelegator(getDelegator());
					return event.handle(JaxbConvert.toData(message.getText()));
				} catch (Exception e) {
					// Wraps the checked JAXB and JMS exceptions, which listener may not throw.
					throw new IllegalStateException(e);
				}
			}
		};
		listener.setDelegator("t2/b");
		listener.setActivemqFactory(factory);
		factory.createConsumer("t2/b").receiveMessageQueue("jobs.request", listener);
		final List<ZalribexMessage> replies = new ArrayList<ZalribexMessage>();
		ZalribexHandleResponse response = new ZalribexHandleResponse() {
			
			@Override
			public void handle(ZalribexMessage message) {
				replies.add(message);
			}
		};
		CountDownLatch latch = new CountDownLatch(1);
		// The response handler counts this latch down once it has handled the reply, which lets
		// the test wait on it.
		response.setLatch(latch);
		String xml = JaxbConvert.toString(message(ZalribexEvent.GET_LISTENER_ID, "x", "y"));
		factory.createProducer("t1/a").sendMessage("jobs.request", "queue", xml, response);
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertEquals(ZalribexEvent.RETURN_LISTENER_ID, replies.get(0).getType());
		// The request's "x" and "y" come back with "t2/b 1" appended by the one EchoEvent call.
		assertEquals(Arrays.asList("x", "y", "t2/b 1"), replies.get(0).getDatas());
	}
	
	@Test
	public void sendPutsTheMessageOnTheSendQueueAsXml() throws Exception {
		Collect collect = new Collect(1);
		// A different tenant consumes the send queue, so it does not share the sender's cached
		// session.
		factory.createConsumer("t2/b").receiveMessageQueue(factory.getSend(), collect);
		new ZalribexEventFactory(factory).getSendEvent("t1/a").send(message(ZalribexEvent.PRODUCT_PUBLISH, "p1", "p2"));
		ZalribexMessage sent = JaxbConvert.toData(collect.texts().get(0));
		assertEquals(ZalribexEvent.PRODUCT_PUBLISH, sent.getType());
		assertEquals("m-productPublish", sent.getMessageId());
		// message() sets no user; the send fills in the sender's instance id, a.
		assertEquals("a", sent.getUser());
		assertEquals(Arrays.asList("p1", "p2"), sent.getDatas());
	}
	
	@Test(timeout = 10000)
	public void getReturnsTheReplyOfTheRegisteredEvent() throws Exception {
		listen("t2/b");
		ZalribexMessage reply = new ZalribexEventFactory(factory).getSendEvent("t1/a").get(message(ZalribexEvent.GET_LISTENER_ID, "x", "y"));
		assertEquals(ZalribexEvent.RETURN_LISTENER_ID, reply.getType());
		assertEquals("m-getListenerId", reply.getMessageId());
		assertEquals("a", reply.getUser());
		assertEquals(Arrays.asList("x", "y", "t2/b 1"), reply.getDatas());
		assertEquals(Collections.emptyList(), errors);
		SendEvent unanswered = new ZalribexEventFactory(factory).getSendEvent("t1/a");
		// With the send queue switched to one nobody listens on, get is expected to give up after
		// 500 ms and return null.
		unanswered.setTimeout(500);
		factory.setSend("unanswered");
		assertNull(unanswered.get(message(ZalribexEvent.GET_LISTENER_ID)));
	}
	
	@Test
	public void sendTopicReachesEveryFilteringInstance() throws Exception {
		Collect a = new Collect(1), b = new Collect(1);
		factory.createConsumer("t1/a").receiveMessage(factory.getSend(), "topic", a, true);
		factory.createConsumer("t2/b").receiveMessage(factory.getSend(), "topic", b, true);
		// Both consumers filter by instance, a and b, yet each is expected to receive the topic
		// message.
		new ZalribexEventFactory(factory).getSendEvent("t1/a").sendTopic(message(ZalribexEvent.ORDER_CONFIRM, "o1"));
		assertEquals(ZalribexEvent.ORDER_CONFIRM, JaxbConvert.toData(a.texts().get(0)).getType());
		assertEquals(ZalribexEvent.ORDER_CONFIRM, JaxbConvert.toData(b.texts().get(0)).getType());
	}
	
	@Test(timeout = 10000)
	public void dispatchMakesANewEventPerMessageAndAnswersOtherTypesEmpty() throws Exception {
		// GET_PRODUCT is mapped to a class that is not an event, and GET_SUPPLIER is not mapped at
		// all.
		listen("t2/b").putEvent(ZalribexEvent.GET_PRODUCT, String.class);
		SendEvent send = new ZalribexEventFactory(factory).getSendEvent("t1/a");
		for(int i = 0; i < 2; i++) {
			// Both replies end in "t2/b 1", so the count never reaches 2 across messages.
			assertEquals(Arrays.asList("x", "t2/b 1"), send.get(message(ZalribexEvent.GET_LISTENER_ID, "x")).getDatas());
		}
		for(String type: new String[] {ZalribexEvent.GET_PRODUCT, ZalribexEvent.GET_SUPPLIER}) {
			ZalribexMessage reply = send.get(message(type, "x"));
			// Types without a usable handler are still answered, with an empty message: type and
			// datas stay null, and no error is reported.
			assertNull(reply.getType());
			assertNull(reply.getDatas());
		}
		assertEquals(Collections.emptyList(), errors);
	}
	
	@Test
	public void sessionsAreCachedAndClosedPerTenant() throws Exception {
		// A factory without a delegator mapping gives "anonymous" as the instance id.
		assertEquals("anonymous", new ZalribexActivemqFactory(URL, "admin", "secret", 1).getInstanceId("t1/a"));
		ZalribexActivemqProducer a = (ZalribexActivemqProducer) factory.createProducer("t1/a");
		Session session = a.getSession();
		// t1/a and t1/b share tenant t1, so they get the same cached session.
		assertSame(session, ((ZalribexActivemqProducer) factory.createProducer("t1/b")).getSession());
		Session other = ((ZalribexActivemqProducer) factory.createProducer("t2/c")).getSession();
		Session listening = ((ZalribexActivemqConsumer) factory.createConsumer("t1/a")).getSession(true);
		assertNotSame(session, other);
		// Closing one producer closes its tenant's session; the next getSession opens a new one.
		a.close();
		assertClosed(session);
		assertNotSame(session, a.getSession());
		// Proves the other tenant's session survived that close.
		other.createQueue("open");
		// Closing the factory closes every remaining session, including the consumer's.
		factory.close();
		assertClosed(other);
		assertClosed(listening);
		ZalribexEventFactory events = new ZalribexEventFactory(factory);
		// Send and receive events are cached per tenant by the event factory, even after the JMS
		// factory is closed.
		assertSame(events.getSendEvent("t1/a"), events.getSendEvent("t1/b"));
		assertNotSame(events.getSendEvent("t1/a"), events.getSendEvent("t2/c"));
		assertSame(events.getReceiveEvent("t1/a"), events.getReceiveEvent("t1/b"));
		assertNotSame(events.getReceiveEvent("t1/a"), events.getReceiveEvent("t2/c"));
	}
	
	static void assertClosed(Session session) {
		try {
			// Any exception from createQueue counts as the session being closed.
			session.createQueue("closed");
			fail("session still open");
		} catch (Exception e) {
			// closed
		}
	}
	
	@Test
	public void errorsReachTheHandlerWithTheirModule() throws Exception {
		listen("t2/b");
		// The listener gets text that is not XML; two reports are expected, both under
		// ReceiveEvent's class name.
		factory.createProducer("t1/a").sendMessageQueue(factory.getSend(), "not xml");
		assertTrue(reported.tryAcquire(2, 5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(ReceiveEvent.class.getName(), ReceiveEvent.class.getName()), errors);
		errors.clear();
		// A factory with a null user is expected to report the failed send under SendEvent's class
		// name.
		ZalribexActivemqFactory noUser = factory(URL, null);
		new ZalribexEventFactory(noUser).getSendEvent("t1/a").send(message(ZalribexEvent.PRODUCT_PUBLISH));
		assertEquals(Arrays.asList(SendEvent.class.getName()), errors);
		errors.clear();
		// create=false stops the vm transport from starting a broker, so the connection fails and
		// the producer reports it under its own class name.
		factory("vm://down?create=false", "admin").createProducer("t1/a").sendMessageQueue("jobs.down", "lost");
		assertEquals(Arrays.asList(ZalribexActivemqProducer.class.getName()), errors);
	}

}

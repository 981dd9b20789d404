/*
 * Starts a Gateway server once on a free loopback port, runs ProtocolRequest threads against it
 * and checks the Object[] events each posts to its client's mailbox, first element the event code:
 * structure events for XML, byte chunks for raw data, a single error when the gateway is unset or
 * unreachable, and nothing after cancel or detach.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import gateway.Gateway;

public class RequestTest {
	static int port;
	static int client;

	@BeforeClass
	public static void startGateway() throws Exception {
		port = freePort();
		Thread gateway = new Thread(() -> {
			try {
				Gateway.main(new String[] { String.valueOf(port) });
			} catch (IOException ex) {
			}
		});
		// As a daemon the thread does not keep the JVM alive while Gateway.main loops; the poll
		// below tries to connect every 50 ms and rethrows the error on the 101st failure.
		gateway.setDaemon(true);
		gateway.start();
		for (int i = 0;; i++) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), port).close();
				return;
			} catch (IOException ex) {
				if (i == 100) throw ex;
				Thread.sleep(50);
			}
		}
	}

	static int freePort() throws IOException {
		// Port 0 takes a free port, closed again on return, so the number can go to the gateway or
		// serve later as a port nothing listens on.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return probe.getLocalPort();
		}
	}

	@Before
	public void pointAtGateway() {
		// Reset before each test, since one test clears and repoints it.
		System.setProperty("gateway", "localhost:" + port);
	}

	static String file(byte[] content) throws IOException {
		File f = File.createTempFile("content", ".dat");
		f.deleteOnExit();
		Files.write(f.toPath(), content);
		return f.toURI().toString();
	}

	/** Runs the request made for a new client id and returns the events posted to the client. */
	static Vector run(java.util.function.Function<Integer, Request> make) throws Exception {
		// A fresh client id per run gives each request its own mailbox Vector.
		Integer key = Engine.register(Integer.valueOf(++client));
		Vector mailbox = (Vector) Engine.mailbox(key);
		Request request = make.apply(key);
		request.start();
		// Waits up to 20 seconds and requires the thread to have ended before the id is released.
		request.join(20000);
		assertFalse(request.isAlive());
		Engine.release(key);
		return mailbox;
	}

	static Object[] event(Vector events, int i) {
		return (Object[]) events.elementAt(i);
	}

	@Test
	public void fetchDocumentAsStructureEvents() throws Exception {
		String url = file("<a x=\"1\" y=\"2\"><b>hi</b><c/></a>".getBytes());
		Vector events = run(id -> new ProtocolRequest(url, id, "tag", null, false, null));
		int[] stages = { 14, 15, 16, 16, 17, 18, 16, 18, 18, 19 };
		assertEquals(stages.length, events.size());
		for (int i = 0; i < stages.length; i++) {
			// From index 2 the events follow the document: 16 with the name and its attribute
			// pairs, or null when there are none, at each opening tag, 17 for the text hi, and 18
			// with the name at each close; <c/> yields both an opening and a closing event.
			assertEquals(stages[i], event(events, i)[0]);
		}
		assertEquals("200 OK", event(events, 0)[1]);
		Object[] headers = (Object[]) event(events, 0)[2];
		assertEquals(0, headers.length % 2);
		assertTrue(java.util.Arrays.asList(headers).contains("content-length"));
		assertArrayEquals(new Object[] { 16, "a", new Object[] { "x", "1", "y", "2" } }, event(events, 2));
		assertArrayEquals(new Object[] { 16, "b", null }, event(events, 3));
		assertArrayEquals(new Object[] { 17, "hi" }, event(events, 4));
		assertArrayEquals(new Object[] { 18, "b" }, event(events, 5));
		assertArrayEquals(new Object[] { 18, "a" }, event(events, 8));
	}

	@Test
	public void fetchRawData() throws Exception {
		byte[] content = new byte[100000];
		new Random(1).nextBytes(content);
		String url = file(content);
		Vector events = run(id -> new ProtocolRequest(url, id, null, "extra", true));
		assertEquals(4, event(events, 0)[0]);
		assertEquals("200 OK", event(events, 0)[1]);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Every event between the status event and the final [6] carries one chunk; together they
		// must equal the random bytes.
		for (int i = 1; i < events.size() - 1; i++) {
			assertEquals(5, event(events, i)[0]);
			got.write((byte[]) event(events, i)[1]);
		}
		assertArrayEquals(new Object[] { 6 }, event(events, events.size() - 1));
		assertArrayEquals(content, got.toByteArray());
	}

	@Test
	public void gatewayUnsetOrUnreachableEndsInOneError() throws Exception {
		System.clearProperty("gateway");
		Request[] made = new Request[1];
		Vector events = run(id -> made[0] = new ProtocolRequest("file:/x", id, null, null, false));
		assertEquals(1, events.size());
		assertEquals(7, event(events, 0)[0]);
		assertNotNull(event(events, 0)[1]);
		// the failed read still closed the connection
		assertNull(made[0].connection.owner);

		// The port freePort just closed has no listener, so the request ends with one event 20
		// instead of 7.
		System.setProperty("gateway", "localhost:" + freePort());
		events = run(id -> new ProtocolRequest("file:/x", id, null, null, false, null));
		assertEquals(1, events.size());
		assertEquals(20, event(events, 0)[0]);
		assertNotNull(event(events, 0)[1]);
	}

	@Test
	public void contentThatIsNotXmlEndsWithGatewayMessage() throws Exception {
		String url = file("just text".getBytes());
		Vector events = run(id -> new ProtocolRequest(url, id, null, null, false, null));
		Object[] last = event(events, events.size() - 1);
		assertEquals(20, last[0]);
		assertTrue((String) last[1], ((String) last[1]).startsWith("Content is not allowed in prolog"));
	}

	@Test
	public void parseRejectsUnsupportedEncodingAndUnknownOpcode() throws Exception {
		Integer key = Engine.register(Integer.valueOf(++client));
		Vector mailbox = (Vector) Engine.mailbox(key);
		ProtocolRequest request = new ProtocolRequest("u", key, null, null, false, null);
		// parse runs on the calling thread here; a first byte of 2 yields Unsupported encoding.
		request.parse(new DataInputStream(new ByteArrayInputStream(new byte[] { 2 })));
		assertArrayEquals(new Object[] { 20, "Unsupported encoding" }, event(mailbox, 0));

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		out.writeByte(1);
		out.writeShort(200);
		out.writeUTF("u");
		out.writeUTF("OK");
		out.writeShort(0);
		out.writeByte(9);
		// A reply starting 1, status 200, url, reason and zero headers gives a status event with
		// null headers; the unknown opcode 9 after it ends in Protocol error.
		request.parse(new DataInputStream(new ByteArrayInputStream(reply.toByteArray())));
		assertArrayEquals(new Object[] { 14, "200 OK", null }, event(mailbox, 1));
		assertArrayEquals(new Object[] { 20, "Protocol error" }, event(mailbox, 2));

		// detach clears even the events already posted.
		request.detach();
		assertTrue(mailbox.isEmpty());
	}

	@Test
	public void requestsWithNoClientLeaveTheEngineFree() throws Exception {
		String url = file("<a/>".getBytes());
		for (int i = 0; i < 2; i++) {
			// With null as client id both runs must still end within 20 seconds.
			Request request = new ProtocolRequest(url, null, null, null, false, null);
			request.start();
			request.join(20000);
			assertFalse(request.isAlive());
		}
	}

	@Test
	public void requestCancelledBeforeItStartsPostsNothing() throws Exception {
		String url = file("<a/>".getBytes());
		Vector events = run(id -> {
			Request request = new ProtocolRequest(url, id, null, null, false, null);
			// Cancelled before start, the thread must post nothing.
			request.cancel();
			return request;
		});
		assertTrue(events.isEmpty());
	}
}

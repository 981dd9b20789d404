package gateway;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the content gateway: listens on loopback at the port given, reads each request's
 * URL through java.net.URL and answers with the content, in opcode mode turned from XML into
 * structure opcodes, the whole answer raw DEFLATE.
 */
public class Gateway {
	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> answer(socket)).start();
		}
	}

	static void answer(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			String url = in.readUTF();
			int flags = in.readByte();
			int mode = in.readByte();
			in.readFully(new byte[in.readInt()]);
			if ((flags & 2) != 0) {
				in.readUTF();
			}
			int status = 200;
			String reason = "OK";
			byte[] body = null;
			List<String> headers = new ArrayList<>();
			try {
				URLConnection connection = new URL(url).openConnection();
				if (connection instanceof HttpURLConnection) {
					status = ((HttpURLConnection) connection).getResponseCode();
					reason = ((HttpURLConnection) connection).getResponseMessage();
				}
				try (InputStream content = connection.getInputStream()) {
					body = content.readAllBytes();
				}
				for (int i = 0; connection.getHeaderField(i) != null; i++) {
					if (connection.getHeaderFieldKey(i) != null) {
						headers.add(connection.getHeaderFieldKey(i));
						headers.add(connection.getHeaderField(i));
					}
				}
			} catch (IOException ex) {
				status = status == 200 ? 404 : status;
				reason = String.valueOf(ex.getMessage());
			}
			DeflaterOutputStream deflater = new DeflaterOutputStream(s.getOutputStream(), new Deflater(Deflater.DEFAULT_COMPRESSION, true));
			DataOutputStream out = new DataOutputStream(deflater);
			out.writeByte(1);
			out.writeShort(status);
			out.writeUTF(url);
			out.writeUTF(reason);
			out.writeShort(headers.size() / 2);
			for (String header : headers) {
				out.writeUTF(header);
			}
			if (mode != 1) {
				out.writeByte(0);
				if (body != null) {
					out.write(body);
				}
			} else if (body == null) {
				out.writeByte(6);
				out.writeUTF(reason);
			} else {
				writeOpcodes(body, out);
			}
			deflater.finish();
			out.flush();
		} catch (Exception ex) {
			// the client went away or sent no request
		}
	}

	static void writeOpcodes(byte[] body, DataOutputStream out) throws IOException {
		StringBuilder text = new StringBuilder();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(body), new DefaultHandler() {
				/** Writes the text gathered so far as opcode 3, then the opcode, and for 2 the element. */
				void op(int code, String name, Attributes attributes) throws SAXException {
					try {
						if (text.length() > 0) {
							out.writeByte(3);
							out.writeUTF(text.toString());
							text.setLength(0);
						}
						out.writeByte(code);
						if (attributes != null) {
							out.writeUTF(name);
							out.writeShort(attributes.getLength());
							for (int i = 0; i < attributes.getLength(); i++) {
								out.writeUTF(attributes.getQName(i));
								out.writeUTF(attributes.getValue(i));
							}
						}
					} catch (IOException ex) {
						throw new SAXException(ex);
					}
				}

				public void startDocument() throws SAXException {
					op(1, null, null);
				}

				public void startElement(String uri, String local, String name, Attributes attributes) throws SAXException {
					op(2, name, attributes);
				}

				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				public void endElement(String uri, String local, String name) throws SAXException {
					op(4, null, null);
				}

				public void endDocument() throws SAXException {
					op(5, null, null);
				}
			});
		} catch (SAXException | ParserConfigurationException ex) {
			out.writeByte(6);
			out.writeUTF(String.valueOf(ex.getMessage()));
		}
	}
}

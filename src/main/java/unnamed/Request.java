/*
 * Base network request that runs on its own thread. Construction registers the request in
 * Engine.requests under a fresh id and, when a client id is given, takes an owner key from
 * Engine.register. run calls execute. execute encodes the tag and the secure flag with
 * FieldWriter, opens the connection through Engine.connect and hands the wrapped stream to the
 * subclass parse. Failures go to fail; afterwards the owner key is released and the request is
 * unregistered. Results reach the client as pushes onto Engine.heap under Engine.dispatcher's
 * lock, each followed by a stage number from reportProgress.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import multime.MultiME;

public abstract class Request extends Thread {
  public InflaterStream connection;
  public String extra;
  public int timeout;
  /**
   * Pre-incremented, so the first id is 1; staticSuperCleaningRoutine resets it to 0.
   */
  private static int nextId;
  public String url;
  public Integer ownerKey;
  /**
   * Set by cancel; each delivery checks it after taking the dispatcher lock and stops pushing once
   * it is set.
   */
  public boolean cancelled;
  public boolean secure;
  public String tag;
  public Integer id;

  public void cancel() {
    this.cancelled = true;
  }

  /**
   * Called with Engine.dispatcher locked at the end of each delivery; when there is an owner, it
   * posts the stage to the owner's mailbox.
   */
  public final void reportProgress(int stage) {
    if (this.ownerKey != null) {
      Engine.dispatcher.post(Engine.mailbox(this.ownerKey), stage);
    } else {
      // No client to post to: the engine lock is released all the same.
      Engine.dispatcher.unlock();
    }
  }

  public Request(String urlLocal, Integer clientIdLocal) {
    this.url = urlLocal;
    if (clientIdLocal != null) {
      this.ownerKey = Engine.register(clientIdLocal);
    }
    this.id = new Integer(++nextId);
    Engine.requests.put(this.id, this);
  }

  public void run() {
    try {
      execute();
    } catch (Exception exception) {
      // A cancelled request fails silently; otherwise the message, or the exception's toString
      // when the message is null, goes to fail.
      if (!this.cancelled) {
        MultiME.out.println("exception in network request thread, stack trace follows");
        exception.printStackTrace();
        String message = exception.getMessage();
        if (message == null) {
          message = exception.toString();
        }
        fail(message);
      }
    }

    // This cleanup runs whether execute returned normally or threw.
    if (this.ownerKey != null) {
      Engine.release(this.ownerKey);
    }

    Engine.requests.remove(this.id);
  }

  /**
   * Empties the owner's mailbox without cancelling the request; it does nothing when there is no
   * owner.
   */
  public final void detach() {
    if (this.ownerKey != null) {
      Engine.dispatcher.clearMailbox(Engine.mailbox(this.ownerKey));
    }
  }

  public Request(String urlLocal, Integer clientIdLocal,
      String tag, String extra, boolean secure, int timeout) {
    this(urlLocal, clientIdLocal);
    this.tag = tag;
    this.extra = extra;
    this.secure = secure;
    this.timeout = timeout;
  }

  /**
   * Reads the status as a short, skips one string, then reads the reason and a pair count that is
   * doubled into a string count; status 200 with reason OK is delivered as "200 OK", with the
   * header strings in read order.
   */
  public final void readResponse(DataInputStream in) throws IOException {
    String status = String.valueOf(in.readShort());
    in.readUTF();
    String reason = in.readUTF();
    int count = in.readShort() << 1;
    Vector<String> headers = new Vector<>(count);
    for (int i = 0; i < count; i++) {
      headers.addElement(in.readUTF());
    }
    deliver(status + " " + reason, headers);
  }

  /**
   * Pushes the status line, then an array of header strings or 0 when there are none, so each
   * response leaves two heap entries. It returns without locking when there is no owner, and
   * otherwise leaves the lock held for the caller's reportProgress.
   */
  public void deliver(String responseCode, Vector responseHeaders) {
    if (this.ownerKey == null) {
      return;
    }

    Engine.dispatcher.lock();
    if (this.cancelled) {
      Engine.dispatcher.unlock();
      return;
    }

    Engine.heap.push(Engine.heap
        .newString(responseCode));

    if (responseHeaders != null && !responseHeaders.isEmpty()) {

      Engine.heap.setArray(Engine.heap
          .newArray(responseHeaders.size()));

      int i = 0;
      for (Enumeration en = responseHeaders.elements(); en.hasMoreElements();) {

        Engine.setValue(Engine.heap
            .newString((String) en.nextElement()));

        Engine.arraySlots(Engine.currentArray())[Engine.arrayStart(Engine.currentArray()) + i] = Engine.currentValue();

        i++;
      }

      Engine.heap.push(Engine.currentArray());
      Engine.heap.setArray(0);

      Engine.setValue(0);
    } else {

      Engine.heap.push(0);
    }
  }

  public abstract void fail(String s);

  public InputStream wrap(InputStream in) {
    return in;
  }

  public abstract void parse(DataInputStream in) throws IOException;

  public void execute() throws IOException {
    // request parameters are handed to Engine.connect in fixed slots
    Object[] objectArgs = new Object[63];
    int[] intArgs = new int[63];

    if (this.tag == null) {
      this.tag = "";
    }

    // The field block sent as objectArgs[44]: tag xhth carries the tag bytes and tag xhwh carries
    // the secure flag as 0 or 1.
    FieldWriter fieldWriter = new FieldWriter(0, 0);
    fieldWriter.writeBytesField("xhth", this.tag.getBytes());
    fieldWriter.writeByteField("xhwh", this.secure ? 1 : 0);

    if (this.extra != null) {
      intArgs[29] = 3;
      objectArgs[42] = this.extra;
    } else {
      intArgs[29] = 1;
      objectArgs[42] = null;
    }
    intArgs[37] = this.timeout;
    objectArgs[53] = this.url;

    // toByteArray copies exactly the written bytes, unlike toBytes, which returns the whole
    // backing array.
    objectArgs[44] = fieldWriter.toByteArray();

    this.connection = Engine.connect(objectArgs, intArgs);

    // If the request was cancelled before connecting, parsing is skipped but the connection is
    // still closed, as it is when parsing fails.
    try {
      if (!this.cancelled) {
        DataInputStream dataInputStream = new DataInputStream(wrap(this.connection));
        parse(dataInputStream);
      }
    } finally {
      this.connection.close();
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("h");
  }

  public static void staticSuperCleaningRoutine() {
    nextId = 0;
  }

  static {
    MultiME.classLoaded("h");
  }
}

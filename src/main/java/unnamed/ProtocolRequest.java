/*
 * Network request that decodes the response and pushes the results onto Engine.heap, posting a
 * progress stage after each push. The six-argument constructor sets mode to -1. In that mode the
 * input is inflated and read as opcodes that describe nested elements. The five-argument
 * constructor keeps the raw stream, and pump forwards it in chunks. Each delivery first takes
 * Engine.dispatcher.lock, then either ends with reportProgress or, if cancelled, unlocks directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import multime.MultiME;

public class ProtocolRequest extends Request {
  /**
   * -1 selects opcode mode; any other value, 0 by default, selects raw chunk mode.
   */
  public int mode;

  public final void parse(DataInputStream in) throws IOException {
    if (this.mode != -1) {
      // Both modes require an encoding byte of 1 before the response header.
      if (in.readByte() != 1) {
        fail("Unsupported encoding");
        return;
      }
      readResponse(in);

      // Discards the single byte that sits between the header and the body.
      in.read();
      pump(in);
      return;
    }
    // Holds the names of elements opened by opcode 2, so that opcode 4 can push the matching name
    // when the element closes.
    Stack stack = new Stack();

    if (in.readByte() != 1) {
      fail("Unsupported encoding");
      return;
    }
    readResponse(in);
    byte op;
    // Each pass reads one opcode and its operands before taking the lock, then pushes values and
    // reports a stage from 15 to 20. The loop ends on opcode 5 (normal end), on opcode 6 (error
    // text) or on cancellation.
    do {
      String text = null;
      String[] attributes = null;
      switch (op = in.readByte()) {
        case 2:
          text = in.readUTF();
          int count;
          // The short counts name/value pairs and is doubled into a string count, so 3 pairs read
          // 6 strings; zero or a negative count leaves attributes null.
          if ((count = in.readShort() << 1) > 0) {
            attributes = new String[count];
            for (int j = 0; j < count; j++) {
              attributes[j] = in.readUTF();
            }
          }
          break;
        case 3:
        case 6:
          text = in.readUTF();
          break;
        default:
          break;
      }

      // Operands are already read, so the lock is held only while values are pushed.
      Engine.dispatcher.lock();
      if (this.cancelled) {
        Engine.dispatcher.unlock();
        return;
      }

      switch (op) {
        case 1:
          reportProgress(15);
          break;
        case 2:
          stack.push(text);

          Engine.heap.push(Engine.heap
              .newString(text));

          if (attributes != null) {
            Engine.heap.setArray(Engine.heap
                .newArray(attributes.length));

            for (int j = 0; j < attributes.length; j++) {

              Engine.setValue(Engine.heap
                  .newString(attributes[j]));

              // Stores the new string handle in slot j of the array being filled, offset by that
              // array's start.
              Engine.arraySlots(Engine.currentArray())[Engine.arrayStart(Engine.currentArray()) + j] = Engine.currentValue();
            }

            Engine.heap.push(Engine.currentArray());
            // Clears the array and value registers once the array handle is on the heap.
            Engine.heap.setArray(0);

            Engine.setValue(0);
          } else {

            // Pushes 0 for an element with no attributes, so every opened element leaves a name
            // entry and an attribute entry.
            Engine.heap.push(0);
          }
          reportProgress(16);
          break;
        case 3:
          Engine.heap.push(Engine.heap
              .newString(text));
          reportProgress(17);
          break;
        case 4:
          // Pushes the name of the most recently opened element as the closing value.
          Engine.heap.push(Engine.heap
              .newString((String) stack
              .pop()));
          reportProgress(18);
          break;
        case 5:
          reportProgress(19);
          break;
        case 6:
          Engine.heap.push(Engine.heap
              .newString(text));
          reportProgress(20);
          break;
        default:
          Engine.heap.push(Engine.heap
              .newString("Protocol error"));
          reportProgress(20);
          // an unknown opcode ends the stream like an error message
          op = 6;
          break;
      }
    } while (!this.cancelled && op != 5 && op != 6);
  }

  /**
   * Pushes the message, or a default text when it is null, then reports stage 7 in raw mode or
   * stage 20 in opcode mode, the same stage that opcode 6 uses.
   */
  public void fail(String errorMessage) {
    if (this.mode != -1) {
      Engine.dispatcher.lock();
      if (this.cancelled) {
        Engine.dispatcher.unlock();
        return;
      }

      Engine.heap.push(Engine.heap
          .newString(errorMessage != null ? errorMessage
          : "Unspecified error"));

      reportProgress(7);
      return;
    }

    Engine.dispatcher.lock();
    if (this.cancelled) {
      Engine.dispatcher.unlock();
      return;
    }

    Engine.heap.push(Engine.heap
        .newString(errorMessage != null ? errorMessage
        : "Unspecified error"));
    reportProgress(20);
  }

  /**
   * Opcode mode: the last argument is not used, and Request receives a timeout of 1.
   */
  public ProtocolRequest(String urlLocal, Integer clientIdLocal, String tag, String firmwareVersion, boolean secure, String ignored) {
    super(urlLocal, clientIdLocal, tag, firmwareVersion, secure, 1);
    this.mode = -1;
  }

  /**
   * Raw mode with a timeout of 0; mode keeps its default value of 0.
   */
  public ProtocolRequest(String urlLocal, Integer clientIdLocal, String tag, String firmwareVersion, boolean secure) {
    super(urlLocal, clientIdLocal, tag, firmwareVersion, secure, 0);
  }

  /**
   * Copies each read of up to 10240 bytes into a new Engine buffer, pushes the buffer's handle and
   * reports stage 5. End of stream, a zero-length read or an EOFException reports stage 6 and
   * returns.
   */
  public void pump(DataInputStream in) throws IOException {
    byte[] buffer = new byte[10240];
    while (!this.cancelled) {
      int readCount;
      try {
        readCount = in.read(buffer);
      } catch (EOFException end) {
        readCount = -1;
      }
      Engine.dispatcher.lock();
      if (this.cancelled) {
        Engine.dispatcher.unlock();
        return;
      }

      if (readCount <= 0) {
        reportProgress(6);
        return;
      }

      Engine.heap.newBuffer(readCount);
      System.arraycopy(buffer, 0,
          Engine.bufferBytes(Engine.lastBuffer()), Engine.bufferStart(Engine.lastBuffer()), readCount);

      Engine.heap.push(Engine.heap
          .bufferHandle());

      reportProgress(5);
    }
  }

  /**
   * Raw mode defers to Request.wrap, which returns the stream unchanged.
   */
  public final InputStream wrap(InputStream in) {
    // Only opcode mode wraps the stream in InflaterStream.
    return this.mode != -1 ? super.wrap(in) : new InflaterStream(in);
  }

  /**
   * Lets Request.deliver push the status line and headers, then reports stage 4 in raw mode or
   * stage 14 in opcode mode, unless the request was cancelled.
   */
  public void deliver(String responseCode, Vector extraHeaders) {
    if (this.mode != -1) {
      super.deliver(responseCode, extraHeaders);
      if (!this.cancelled) {
        reportProgress(4);
      }
      return;
    }
    super.deliver(responseCode, extraHeaders);
    if (!this.cancelled) {
      reportProgress(14);
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("m");
  }

  public static void staticSuperCleaningRoutine() {}

  static {
    MultiME.classLoaded("m");
  }
}

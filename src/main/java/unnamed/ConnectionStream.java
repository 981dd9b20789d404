/*
 * Reads a server response and forwards it to the engine as numbered events. The six-argument
 * constructor selects mode -1, in which wrap inflates the input and parse reads tagged records,
 * pushing their strings and arrays onto Engine.heap before each event. In other modes the input
 * goes through the superclass wrap and parse hands the body to pump as raw chunks. Each event is
 * sent after Engine.dispatcher.lock, and any path that then finds cancelled set unlocks and stops
 * instead.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import multime.MultiME;

public class ConnectionStream extends Request
{
    /**
     * The six-argument constructor sets -1 to select record mode; the five-argument one leaves it
     * 0.
     */
    public int mode;
    static {
        MultiME.classLoaded("cb");
    }
    /**
     * The first byte must be 1, else "Unsupported encoding" is reported and nothing more is read.
     * With mode not -1 the rest is passed on as raw data; with mode -1 tagged records are read
     * until type 5 or 6 arrives or cancelled is set.
     */
    public final void parse(final DataInputStream dataInputStream) throws IOException {
        if (this.mode != -1) {
            if (dataInputStream.readByte() != 1) {
                fail("Unsupported encoding");
                return;
            }
            // The byte after the response header is read and discarded before the raw data starts.
            readResponse(dataInputStream);
            dataInputStream.read();
            pump(dataInputStream);
            return;
        }
        // Holds the names of open type-2 records, so each type-4 record can push back the name of
        // the latest one still open.
        final Stack<String> stack = new Stack<String>();
        if (dataInputStream.readByte() != 1) {
            fail("Unsupported encoding");
            return;
        }
        readResponse(dataInputStream);
        int n;
        // Each record's payload is read before the lock is taken, so stream reads never happen
        // while the dispatcher is held.
        do {
            String s = null;
            String[] array = null;
            switch (n = dataInputStream.readByte()) {
                case 2: {
                    s = dataInputStream.readUTF();
                    final int count;
                    // The short counts pairs, so a value of 3 yields 6 strings; zero or a negative
                    // value leaves array null.
                    if ((count = (dataInputStream.readShort() << 1)) > 0) {
                        array = new String[count];
                        for (int i = 0; i < count; ++i) {
                            array[i] = dataInputStream.readUTF();
                        }
                    }
                    break;
                }
                // Types 3 and 6 carry one string; types 1, 4 and 5 carry none.
                case 3:
                case 6: {
                    s = dataInputStream.readUTF();
                    break;
                }
            }
            // After lock, a set cancelled means unlock is called and the record is dropped without
            // dispatch.
            Engine.dispatcher.lock();
            if (cancelled) {
                Engine.dispatcher.unlock();
                return;
            }
            switch (n) {
                case 2: {
                    stack.push(s);
                    Engine.heap.push(Engine.heap.newString(s));
                    if (array != null) {
                        // Creates a heap array sized to the strings and makes it current; each
                        // string then becomes the current value and is stored at the array's start
                        // offset plus its index.
                        Engine.heap.setArray(Engine.heap.newArray(array.length));
                        for (int j = 0; j < array.length; ++j) {
                            Engine.setValue(Engine.heap.newString(array[j]));
                            Engine.arraySlots(Engine.currentArray())[Engine.arrayStart(Engine.currentArray()) + j] = Engine.currentValue();
                        }
                        Engine.heap.push(Engine.currentArray());
                        // Once the array is pushed, the current array and value are reset to 0.
                        Engine.heap.setArray(0);
                        Engine.setValue(0);
                    }
                    else {
                        // Without attributes a 0 is pushed, so a type-2 record always leaves two
                        // values on the heap.
                        Engine.heap.push(0);
                    }
                    reportProgress(16);
                    break;
                }
                case 3: {
                    Engine.heap.push(Engine.heap.newString(s));
                    reportProgress(17);
                    break;
                }
                case 4: {
                    // A type 4 with no open type 2 makes pop throw EmptyStackException.
                    Engine.heap.push(Engine.heap.newString(stack.pop()));
                    reportProgress(18);
                    break;
                }
                case 5: {
                    reportProgress(19);
                    break;
                }
                case 1: {
                    reportProgress(15);
                    break;
                }
                case 6: {
                    Engine.heap.push(Engine.heap.newString(s));
                    reportProgress(20);
                    break;
                }
                // An unknown type is reported like a type-6 error, and n is set to 6 so the loop
                // ends.
                default: {
                    Engine.heap.push(Engine.heap.newString("Protocol error"));
                    n = 6;
                    reportProgress(20);
                    break;
                }
            }
        } while (!cancelled && n != 5 && n != 6);
    }
    
    /**
     * Reports an error message, with null replaced by "Unspecified error". Event 7 is sent when
     * mode is not -1, event 20 otherwise, unless cancelled is already set.
     */
    public void fail(final String message) {
        // Both branches push the message and differ only in the event number.
        if (this.mode != -1) {
            Engine.dispatcher.lock();
            if (cancelled) {
                Engine.dispatcher.unlock();
                return;
            }
            Engine.heap.push(Engine.heap.newString((message != null) ? message : "Unspecified error"));
            reportProgress(7);
            return;
        }
        Engine.dispatcher.lock();
        if (cancelled) {
            Engine.dispatcher.unlock();
            return;
        }
        Engine.heap.push(Engine.heap.newString((message != null) ? message : "Unspecified error"));
        reportProgress(20);
    }
    
    /**
     * The last argument is unused; the superclass receives 1 here and 0 from the other
     * constructor.
     */
    public ConnectionStream(final String url, final Integer clientId, final String tag, final String extra, final boolean secure, final String ignored) {
        super(url, clientId, tag, extra, secure, 1);
        this.mode = -1;
    }
    
    public ConnectionStream(final String url, final Integer clientId, final String tag, final String extra, final boolean secure) {
        super(url, clientId, tag, extra, secure, 0);
    }
    
    /**
     * Forwards the stream in chunks of up to 10240 bytes, one event 5 per chunk, until end of
     * stream (event 6) or until cancelled is set.
     */
    public void pump(final DataInputStream dataInputStream) throws IOException {
        final byte[] array = new byte[10240];
        while (!this.cancelled) {
            int read;
            try {
                // read may return fewer bytes than the buffer holds, so chunks can be smaller than
                // 10240.
                read = dataInputStream.read(array);
            }
            catch (EOFException ex) {
                // An EOFException is handled like end of stream.
                read = -1;
            }
            Engine.dispatcher.lock();
            if (this.cancelled) {
                Engine.dispatcher.unlock();
                return;
            }
            // A read of zero bytes is also treated as the end.
            if (read <= 0) {
                this.reportProgress(6);
                return;
            }
            // Allocates an engine buffer of exactly read bytes and copies the chunk to its start
            // offset before pushing its handle.
            Engine.heap.newBuffer(read);
            System.arraycopy(array, 0, Engine.bufferBytes(Engine.lastBuffer()), Engine.bufferStart(Engine.lastBuffer()), read);
            Engine.heap.push(Engine.heap.bufferHandle());
            this.reportProgress(5);
        }
    }
    
    /**
     * Mode -1 wraps the stream in InflaterStream; otherwise the superclass decides.
     */
    public final InputStream wrap(final InputStream inputStream) {
        if (this.mode != -1) {
            return super.wrap(inputStream);
        }
        return new InflaterStream(inputStream);
    }
    
    /**
     * Event 14 in mode -1 and event 4 otherwise, sent only if cancelled is still clear after the
     * superclass call.
     */
    public void deliver(final String s, final Vector vector) {
        if (this.mode != -1) {
            super.deliver(s, vector);
            if (!cancelled) {
                reportProgress(4);
            }
            return;
        }
        super.deliver(s, vector);
        if (!cancelled) {
            reportProgress(14);
        }
    }
    
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cb");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}

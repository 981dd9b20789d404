package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import multime.MultiME;

public class ConnectionStream extends bw
{
    public int mode;
    static {
        MultiME.classLoaded("cb");
    }
    /**
     * The first byte must be 1, else "Unsupported encoding" is reported and nothing more is read.
     * With mode not -1 the rest is passed on as raw data; with mode -1 tagged records are read
     * until type 5 or 6 arrives or Code_3 is set.
     */
    public final void readProtocol(final DataInputStream dataInputStream) throws IOException {
        if (this.mode != -1) {
            final ConnectionStream connectionStream = this;
            final DataInputStream dataInputStream2 = dataInputStream;
            if (dataInputStream2.readByte() != 1) {
                connectionStream.Code("Unsupported encoding");
                return;
            }
            connectionStream.I(dataInputStream2);
            // One byte after the header is read and discarded before the raw body starts.
            dataInputStream2.read();
            connectionStream.Code(dataInputStream2);
            return;
        }
        final ConnectionStream connectionStream = this;
        final DataInputStream dataInputStream3 = dataInputStream;
        final Stack<String> stack = new Stack<String>();
        if (dataInputStream3.readByte() != 1) {
            connectionStream.Code("Unsupported encoding");
            return;
        }
        connectionStream.I(dataInputStream3);
        int n;
        do {
            String s = null;
            String[] array = null;
            switch (n = dataInputStream3.readByte()) {
                case 2: {
                    s = dataInputStream3.readUTF();
                    final int count;
                    // The short counts pairs, so the array holds twice as many strings: a short of
                    // 3 reads 6 strings. Zero or negative reads none and leaves array null.
                    if ((count = (dataInputStream3.readShort() << 1)) > 0) {
                        array = new String[count];
                        for (int i = 0; i < count; ++i) {
                            array[i] = dataInputStream3.readUTF();
                        }
                    }
                    break;
                }
                case 3:
                case 6: {
                    s = dataInputStream3.readUTF();
                    break;
                }
            }
            // After n_2, a set Code_3 means o_2 is called and the record is dropped without
            // dispatch.
            cd.h_4.n_2();
            if (connectionStream.Code_3) {
                cd.h_4.o_2();
                return;
            }
            switch (n) {
                case 2: {
                    // Type 4 pops the name pushed here, so each 4 must follow a matching 2;
                    // popping an empty Stack throws EmptyStackException.
                    stack.push(s);
                    cd.i_5.p(cd.i_5.I_20(s));
                    if (array != null) {
                        cd.i_5.l(cd.i_5.b_6(array.length));
                        for (int j = 0; j < array.length; ++j) {
                            cd.m_3(cd.i_5.I_20(array[j]));
                            cd.Code_47(cd.p_3())[cd.d_4(cd.p_3()) + j] = cd.q_2();
                        }
                        cd.i_5.p(cd.p_3());
                        cd.i_5.l(0);
                        cd.m_3(0);
                    }
                    else {
                        cd.i_5.p(0);
                    }
                    connectionStream.I(16);
                    break;
                }
                case 3: {
                    cd.i_5.p(cd.i_5.I_20(s));
                    connectionStream.I(17);
                    break;
                }
                case 4: {
                    cd.i_5.p(cd.i_5.I_20(stack.pop()));
                    connectionStream.I(18);
                    break;
                }
                case 5: {
                    connectionStream.I(19);
                    break;
                }
                case 1: {
                    connectionStream.I(15);
                    break;
                }
                case 6: {
                    cd.i_5.p(cd.i_5.I_20(s));
                    connectionStream.I(20);
                    break;
                }
                // An unknown record type is reported as "Protocol error", and n becomes 6 so the
                // loop ends.
                default: {
                    cd.i_5.p(cd.i_5.I_20("Protocol error"));
                    n = 6;
                    connectionStream.I(20);
                    break;
                }
            }
        } while (!connectionStream.Code_3 && n != 5 && n != 6);
    }
    
    /**
     * Reports an error message, with null replaced by "Unspecified error". Event 7 is sent when
     * mode is not -1, event 20 otherwise, unless Code_3 is already set.
     */
    public void Code(final String message) {
        if (this.mode != -1) {
            final bw bw2 = this;
            cd.h_4.n_2();
            if (bw2.Code_3) {
                cd.h_4.o_2();
                return;
            }
            cd.i_5.p(cd.i_5.I_20((message != null) ? message : "Unspecified error"));
            bw2.I(7);
            return;
        }
        final bw bw3 = this;
        cd.h_4.n_2();
        if (bw3.Code_3) {
            cd.h_4.o_2();
            return;
        }
        cd.i_5.p(cd.i_5.I_20((message != null) ? message : "Unspecified error"));
        bw3.I(20);
    }
    
    /**
     * Passes 1 to the superclass and sets mode to -1, which selects the tagged-record reading; the
     * other constructor leaves mode at 0.
     */
    public ConnectionStream(final String s, final Integer n, final String s2, final String s3, final boolean b, final String s4) {
        super(s, n, s2, s3, b, 1);
        this.mode = -1;
    }
    
    public ConnectionStream(final String s, final Integer n, final String s2, final String s3, final boolean b) {
        super(s, n, s2, s3, b, 0);
    }
    
    /**
     * Forwards the stream in chunks of up to 10240 bytes, one event 5 per chunk, until end of
     * stream (event 6) or until Code_3 is set.
     */
    public void Code(final DataInputStream dataInputStream) throws IOException {
        final byte[] array = new byte[10240];
        while (!this.Code_3) {
            int read;
            try {
                read = dataInputStream.read(array);
            }
            catch (EOFException ex) {
                // EOF is handled the same as a normal end of stream.
                read = -1;
            }
            cd.h_4.n_2();
            if (this.Code_3) {
                cd.h_4.o_2();
                return;
            }
            if (read <= 0) {
                this.I(6);
                return;
            }
            cd.i_5.s(read);
            System.arraycopy(array, 0, cd.I_22(cd.s_2()), cd.o_4(cd.s_2()), read);
            cd.i_5.p(cd.i_5.z_2());
            this.I(5);
        }
    }
    
    /**
     * Mode -1 wraps the stream in br; otherwise the superclass decides.
     */
    public final InputStream Code(final InputStream inputStream) {
        if (this.mode != -1) {
            return super.Code(inputStream);
        }
        return new br(inputStream);
    }
    
    /**
     * Event 14 in mode -1 and event 4 otherwise, sent only if Code_3 is still clear after the
     * superclass call.
     */
    public void Code(final String s, final Vector vector) {
        if (this.mode != -1) {
            final bw bw2 = this;
            super.Code(s, vector);
            if (!bw2.Code_3) {
                bw2.I(4);
            }
            return;
        }
        final bw bw3 = this;
        super.Code(s, vector);
        if (!bw3.Code_3) {
            bw3.I(14);
        }
    }
    
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cb");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}

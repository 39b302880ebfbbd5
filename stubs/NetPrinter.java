/*
 * Stand-in for a network receipt printer (a device, so not a part of the app). It listens on a
 * TCP port of this machine, 9100 unless told another, keeps every byte it receives and answers
 * the real-time status request DLE EOT n (0x10 0x04 n) with one status byte: normal, or paper out
 * or cover open when set so.
 *
 * On its own: java stubs/NetPrinter.java [port] [file] [normal|paper_out|cover_open]
 * keeps the bytes in the file (netprinter.bin by default) until stopped with Ctrl-C.
 * In-process (the tests): new NetPrinter(port, null), then received() and setStatus().
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NetPrinter implements Closeable {
    public static final int NORMAL = 0;
    public static final int PAPER_OUT = 1;
    public static final int COVER_OPEN = 2;

    private final ServerSocket server;
    private final OutputStream file;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile int status = NORMAL;

    public NetPrinter(int port, OutputStream file) throws IOException {
        this.file = file;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "NetPrinter-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public synchronized void clear() {
        received.reset();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> serve(socket), "NetPrinter-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buffer = new byte[4096];
            int previous = -1;
            int beforePrevious = -1;
            int len;
            while ((len = in.read(buffer)) > 0) {
                keep(buffer, len);
                for (int i = 0; i < len; i++) {
                    int b = buffer[i] & 0xFF;
                    if (beforePrevious == 0x10 && previous == 0x04 && b >= 1 && b <= 4) {
                        out.write(statusByte(b));
                        out.flush();
                    }
                    beforePrevious = previous;
                    previous = b;
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private synchronized void keep(byte[] buffer, int len) throws IOException {
        received.write(buffer, 0, len);
        if (file != null) {
            file.write(buffer, 0, len);
            file.flush();
        }
    }

    /**
     * Bits 1 and 4 are always set; n 2 bit 2: cover open; n 4 bits 5 and 6: paper out.
     */
    private int statusByte(int n) {
        int value = 0x12;
        if (n == 2 && status == COVER_OPEN) {
            value |= 0x04;
        }
        if (n == 4 && status == PAPER_OUT) {
            value |= 0x60;
        }
        return value;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        String path = args.length > 1 ? args[1] : "netprinter.bin";
        NetPrinter printer = new NetPrinter(port, new FileOutputStream(path, true));
        if (args.length > 2) {
            printer.setStatus(args[2].equals("paper_out") ? PAPER_OUT : args[2].equals("cover_open") ? COVER_OPEN : NORMAL);
        }
        System.out.println("NetPrinter listening on 127.0.0.1:" + port + ", keeping bytes in " + path);
        Thread.currentThread().join();
    }
}

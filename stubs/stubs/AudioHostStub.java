package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Stand-in for the reciters' remote audio host and their live Quran radio's Shoutcast server, which can't be
 * reached here: the remote recitation files and playlists (http://audio.tilawah.example/...), the live stream
 * (http://radio.tilawah.example:8000/stream) and its Shoutcast status page (http://radio.tilawah.example:8000/7.html).
 * <p>
 * An HTTP server on 127.0.0.1 that takes absolute-form requests as a proxy does ({@code GET http://host/path}), so
 * the app reaches it with its URLs unchanged through the JVM's own setting
 * ({@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N}), and origin-form requests by their Host header:
 * <ul>
 * <li>on the stream host (host:port), {@code /7.html} is the Shoutcast status line
 * {@code currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle}, counted from the
 * open stream connections (current, peak, unique client addresses), with max listeners, bitrate and song title
 * from the arguments; any other path is the live stream, endless silent MP3 frames at the bitrate, sent in real time;</li>
 * <li>on any other host, the file {@code <folder>/<host>/<path>} with its content type, 404 when there is none.</li>
 * </ul>
 * The data files live in {@code stubs/www}. Start: {@code java stubs.AudioHostStub stubs/www [port [streamHost
 * [maxListeners [bitrate [songTitle]]]]]}, or in the same JVM {@code new AudioHostStub(folder, streamHost, maxListeners,
 * bitrate, songTitle).start(port)}, which returns the port it listens on (a free one for port 0).
 */
public final class AudioHostStub {
    /** MPEG-1 Layer III bitrates (kbit/s) by their index in a frame header. */
    private static final int BITRATES[] = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };

    private final File folder;
    private final String streamHost;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    /** Open stream connections and their client addresses. */
    private final Map<Socket, String> listeners = new HashMap<Socket, String>();
    private int peakListeners;
    private ServerSocket serverSocket;

    /**
     * @param folder the files served, laid out as {@code <folder>/<host>/<path>}
     * @param streamHost the live stream's host and port ({@code radio.tilawah.example:8000}; port 80 when left out)
     * @param maxListeners the stream's max listeners, shown on its status page
     * @param bitrate the stream's bitrate in kbit/s, one of the MPEG-1 Layer III bitrates (32 to 320)
     * @param songTitle the song title shown on the status page
     */
    public AudioHostStub(File folder, String streamHost, int maxListeners, int bitrate, String songTitle) {
        this.folder = folder;
        this.streamHost = streamHost.indexOf(':') == -1 ? streamHost + ":80" : streamHost;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Starts listening on 127.0.0.1.
     * @param port the port, or 0 for a free one
     * @return the port it listens on
     */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "AudioHostStub");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    /** Stops listening and ends the open streams. */
    public void stop() throws IOException {
        serverSocket.close();
        synchronized (listeners) {
            for (Socket socket : new ArrayList<Socket>(listeners.keySet())) {
                socket.close();
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread handler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                }, "AudioHostStub " + socket.getRemoteSocketAddress());
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String host = null;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                    host = line.substring(5).trim();
                }
            }
            String parts[] = requestLine.split(" ");
            boolean head = "HEAD".equals(parts[0]);
            URI target = new URI(parts[1]);
            if (target.getHost() != null) {
                // absolute form, as sent to a proxy
                host = target.getHost() + (target.getPort() == -1 ? "" : ":" + target.getPort());
            }
            if (host.indexOf(':') == -1) {
                host = host + ":80";
            }
            String path = target.getPath();
            OutputStream out = socket.getOutputStream();
            if (host.equals(streamHost)) {
                if ("/7.html".equals(path)) {
                    sendStatus(out, head);
                } else {
                    sendStream(socket, out, head);
                }
            } else {
                sendFile(out, new File(folder, host.substring(0, host.indexOf(':')) + path), head);
            }
        } catch (IOException e) {
            // the client went away
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void sendStatus(OutputStream out, boolean head) throws IOException {
        int current;
        int peak;
        int unique;
        synchronized (listeners) {
            current = listeners.size();
            peak = peakListeners;
            unique = new HashSet<String>(listeners.values()).size();
        }
        // streamstatus is 1: the stand-in's stream is always up
        String page = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + current + ",1," + peak + ","
                + maxListeners + "," + unique + "," + bitrate + "," + songTitle + "</body></html>";
        byte body[] = page.getBytes("UTF-8");
        sendHeaders(out, "200 OK", "text/html", body.length);
        if (!head) {
            out.write(body);
        }
        out.flush();
    }

    private void sendStream(Socket socket, OutputStream out, boolean head) throws IOException {
        sendHeaders(out, "200 OK", "audio/mpeg", -1);
        out.flush();
        if (head) {
            return;
        }
        // one silent MPEG-1 Layer III frame at the bitrate, 44.1 kHz, mono: 1152 samples, 26 ms
        byte frame[] = new byte[144000 * bitrate / 44100];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = (byte) (indexOf(BITRATES, bitrate) << 4);
        frame[3] = (byte) 0xc0;
        synchronized (listeners) {
            listeners.put(socket, socket.getInetAddress().getHostAddress());
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        try {
            while (true) {
                out.write(frame);
                out.flush();
                Thread.sleep(1152 * 1000 / 44100);
            }
        } catch (InterruptedException e) {
            // stop streaming
        } finally {
            synchronized (listeners) {
                listeners.remove(socket);
            }
        }
    }

    private void sendFile(OutputStream out, File file, boolean head) throws IOException {
        if (!file.isFile()) {
            byte body[] = "Not Found".getBytes("UTF-8");
            sendHeaders(out, "404 Not Found", "text/plain", body.length);
            if (!head) {
                out.write(body);
            }
            out.flush();
            return;
        }
        sendHeaders(out, "200 OK", contentType(file.getName()), file.length());
        if (!head) {
            InputStream in = new FileInputStream(file);
            try {
                byte buffer[] = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        }
        out.flush();
    }

    /** Writes the status line and headers; no Content-Length when length is -1 (the body ends when the connection does). */
    private static void sendHeaders(OutputStream out, String status, String contentType, long length) throws IOException {
        StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(contentType).append("\r\n");
        if (length != -1) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        headers.append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes("ISO-8859-1"));
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if ("mp3".equals(extension)) {
            return "audio/mpeg";
        } else if ("m3u".equals(extension)) {
            return "audio/x-mpegurl";
        } else if ("pls".equals(extension)) {
            return "audio/x-scpls";
        } else if ("ogg".equals(extension)) {
            return "audio/ogg";
        } else if ("html".equals(extension)) {
            return "text/html";
        } else if ("txt".equals(extension)) {
            return "text/plain";
        }
        return "application/octet-stream";
    }

    private static int indexOf(int values[], int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the stand-in until the process is ended.
     * Arguments: folder [port [streamHost [maxListeners [bitrate [songTitle]]]]]; by default a free port,
     * radio.tilawah.example:8000, 100 listeners at most, 128 kbit/s, "Quran Radio".
     */
    public static void main(String args[]) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: AudioHostStub folder [port [streamHost [maxListeners [bitrate [songTitle]]]]]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        String streamHost = args.length > 2 ? args[2] : "radio.tilawah.example:8000";
        int maxListeners = args.length > 3 ? Integer.parseInt(args[3]) : 100;
        int bitrate = args.length > 4 ? Integer.parseInt(args[4]) : 128;
        String songTitle = args.length > 5 ? args[5] : "Quran Radio";
        AudioHostStub stub = new AudioHostStub(new File(args[0]), streamHost, maxListeners, bitrate, songTitle);
        System.out.println("AudioHostStub listening on 127.0.0.1:" + stub.start(port));
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

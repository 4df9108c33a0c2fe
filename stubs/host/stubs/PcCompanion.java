package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import com.bratedex.reflexwav.utility.TCPMessageSender;

/**
 * Stands in for the PC presentation companion, the program on the computer that PresentationActivity
 * (and the watch, through BleStartedService) drives over TCP. It listens on 127.0.0.1 at
 * TCPMessageSender.PORT, reads newline-terminated lines and applies them to a pretend screen:
 * "19 x y" moves the pointer by (x, y) within a 1920x1080 screen, "18 125" goes to the next
 * slide, "18 124" to the previous one (not below 1), "30" is a keep-alive. Each line is recorded
 * and printed with what it did.
 */
public class PcCompanion {

    public static final int SCREEN_WIDTH = 1920;
    public static final int SCREEN_HEIGHT = 1080;

    private static ServerSocket server;
    private static final List<Socket> clients = new ArrayList<>();
    private static final List<String> lines = new ArrayList<>();
    private static int pointerX = SCREEN_WIDTH / 2, pointerY = SCREEN_HEIGHT / 2;
    private static int slide = 1;

    /** Starts listening; the pointer goes back to the screen centre and the slide to 1. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        lines.clear();
        pointerX = SCREEN_WIDTH / 2;
        pointerY = SCREEN_HEIGHT / 2;
        slide = 1;
        final ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), TCPMessageSender.PORT));
        server = s;
        System.out.println("[pc] listening on 127.0.0.1:" + TCPMessageSender.PORT);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!s.isClosed()) {
                    try {
                        serve(s.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "pc-companion");
        accept.setDaemon(true);
        accept.start();
    }

    /** Closes the listener and every open link. */
    public static synchronized void stop() {
        if (server == null) return;
        try {
            server.close();
        } catch (IOException e) {
        }
        server = null;
        for (Socket c : clients) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
        clients.clear();
    }

    private static synchronized void serve(final Socket client) {
        clients.add(client);
        System.out.println("[pc] phone connected from " + client.getInetAddress().getHostAddress());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
                    for (String line; (line = in.readLine()) != null; ) {
                        apply(line.trim());
                    }
                } catch (IOException e) {
                }
                synchronized (PcCompanion.class) {
                    clients.remove(client);
                }
                System.out.println("[pc] phone disconnected");
            }
        }, "pc-companion-client");
        reader.setDaemon(true);
        reader.start();
    }

    private static synchronized void apply(String line) {
        if (line.isEmpty()) return;
        lines.add(line);
        String[] p = line.split("\\s+");
        String result;
        try {
            if (p[0].equals("19") && p.length == 3) {
                pointerX = Math.max(0, Math.min(SCREEN_WIDTH - 1, pointerX + Integer.parseInt(p[1])));
                pointerY = Math.max(0, Math.min(SCREEN_HEIGHT - 1, pointerY + Integer.parseInt(p[2])));
                result = "pointer at " + pointerX + "," + pointerY;
            } else if (p[0].equals("18") && p.length == 2 && p[1].equals("125")) {
                slide++;
                result = "next slide: " + slide;
            } else if (p[0].equals("18") && p.length == 2 && p[1].equals("124")) {
                slide = Math.max(1, slide - 1);
                result = "previous slide: " + slide;
            } else if (p[0].equals("30") && p.length == 1) {
                result = "keep-alive";
            } else {
                result = "not understood";
            }
        } catch (NumberFormatException e) {
            result = "not understood";
        }
        System.out.println("[pc] got \"" + line + "\" -> " + result);
    }

    public static synchronized int getPointerX() {
        return pointerX;
    }

    public static synchronized int getPointerY() {
        return pointerY;
    }

    public static synchronized int getSlide() {
        return slide;
    }

    /** Every non-empty line received since start(), trimmed, in order. */
    public static synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}

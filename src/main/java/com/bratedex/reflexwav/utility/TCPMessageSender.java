/*
 * Keeps at most one open socket to the companion, published in CommonDataArea.tcpClient. Connect
 * drops any current link, opens a new one and publishes it. It then starts a reader thread that
 * drains input until end of stream or an error, and then drops the link. sendCommandInsta writes
 * under the same lock that guards the shared field, and a failed write also drops the link.
 */
package com.bratedex.reflexwav.utility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to the PC presentation companion at CommonDataArea.mouseServerIP, port PORT.
 * Commands are text lines ("19 x y", "18 125", "18 124", "30"), each ending in a newline. The
 * open link is CommonDataArea.tcpClient; a failed connect or send leaves it null. Every call
 * blocks, so callers run them off the main thread.
 */
public class TCPMessageSender {

    public static final int PORT = 5868;
    private static final int CONNECT_TIMEOUT = 2500;
    private static final String TAG = "PPTLOG";
    /**
     * Guards the swaps of CommonDataArea.tcpClient in Connect, Disconnect and drop, and each
     * command write, so two commands' bytes never interleave.
     */
    private static final Object lock = new Object();

    private Socket mSocket;
    private OutputStream mOut;

    public static void Connect() {
        Disconnect();
        String ip = CommonDataArea.mouseServerIP;
        if (ip == null || ip.trim().length() == 0) {
            Utility.writeLogPPT(TAG, "No computer address");
            return;
        }
        final TCPMessageSender client = new TCPMessageSender();
        try {
            client.mSocket = new Socket();
            // The timeout is in milliseconds, so an unreachable computer fails after 2.5 seconds.
            client.mSocket.connect(new InetSocketAddress(ip.trim(), PORT), CONNECT_TIMEOUT);
            // Disables Nagle's algorithm so each short command line goes out at once instead of
            // waiting to be batched.
            client.mSocket.setTcpNoDelay(true);
            client.mOut = client.mSocket.getOutputStream();
        } catch (Exception e) {
            Utility.writeLogPPT(TAG, "Connect to " + ip + " failed:" + e);
            // The shared field was never set for this client, so only its half-built socket needs
            // closing.
            client.close();
            return;
        }
        synchronized (lock) {
            CommonDataArea.tcpClient = client;
        }
        Utility.writeLogPPT(TAG, "Connected to " + ip);

        // The companion sends nothing back; end of stream means it closed the link.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = client.mSocket.getInputStream();
                    // Bytes read are discarded; -1, or the exception a blocked read gets when the
                    // socket is closed, ends the loop.
                    while (in.read() != -1) {
                    }
                } catch (Exception e) {
                }
                drop(client);
            }
        }).start();
    }

    public static boolean IsConnected() {
        TCPMessageSender client = CommonDataArea.tcpClient;
        return client != null && client.mSocket.isConnected() && !client.mSocket.isClosed();
    }

    public static void sendCommandInsta(String command) {
        if (command == null)
            return;
        // Appending the newline makes "30" and "30\n" send the same bytes, so callers may pass
        // either.
        if (!command.endsWith("\n"))
            command += "\n";
        TCPMessageSender client;
        synchronized (lock) {
            client = CommonDataArea.tcpClient;
            if (client == null)
                return;
            try {
                client.mOut.write(command.getBytes("US-ASCII"));
                client.mOut.flush();
                return;
            } catch (Exception e) {
                Utility.writeLogPPT(TAG, "Send failed:" + e);
            }
        }
        // Reached only after a failed write; drop takes the lock itself.
        drop(client);
    }

    public static void Disconnect() {
        TCPMessageSender client;
        synchronized (lock) {
            client = CommonDataArea.tcpClient;
            CommonDataArea.tcpClient = null;
        }
        if (client != null) {
            client.close();
            Utility.writeLogPPT(TAG, "Disconnected");
        }
    }

    private static void drop(TCPMessageSender client) {
        synchronized (lock) {
            // If a newer client has been installed since, it is left in place and only this old
            // socket is closed.
            if (CommonDataArea.tcpClient == client)
                CommonDataArea.tcpClient = null;
        }
        client.close();
    }

    private void close() {
        try {
            mSocket.close();
        } catch (Exception e) {
        }
    }
}

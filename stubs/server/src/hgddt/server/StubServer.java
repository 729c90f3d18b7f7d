// Stand-in for the platform's server, which cannot be had here. It serves hgddtService's wire
// format on a loopback port from a small data file (data.txt beside this folder): one request line,
// one reply line, tab-separated, UTF-8. State lives in memory for as long as it runs.
// Run alone: java -cp target/test-classes hgddt.server.StubServer stubs/server/data.txt 56790
package hgddt.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    private int version;
    private String versionMsg;
    private String[] partner;
    /** user name -> password, owed, profile fields 1 to 16 */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, List<String>> waiting = new HashMap<>();
    private final AtomicInteger sessions = new AtomicInteger(1000);
    private final AtomicInteger orders = new AtomicInteger();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private Thread acceptor;

    public StubServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("version")) {
                version = Integer.parseInt(f[1]);
                versionMsg = f[2];
            } else if (f[0].equals("partner")) {
                partner = f;
            } else if (f[0].equals("account")) {
                String[] a = new String[18];
                System.arraycopy(f, 1, a, 0, 18);
                accounts.put(f[3], a);
            } else if (f[0].equals("msg")) {
                waiting.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2] + "\t" + f[3] + "\t" + f[4]);
            }
        }
    }

    /** Listens on 127.0.0.1 at the port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    clients.add(client);
                    Thread worker = new Thread(() -> serve(client));
                    worker.setDaemon(true);
                    worker.start();
                }
            } catch (IOException closed) {
                // stop() closed the socket
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    /** Closes the port and every connection. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        acceptor.join();
        for (Socket client : clients) {
            client.close();
        }
    }

    private void serve(Socket client) {
        String[] user = {null};
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                String reply = handle(line.split("\t", -1), user);
                out.write(reply + "\n");
                out.flush();
                if (reply.equals("exit")) {
                    break;
                }
            }
        } catch (IOException gone) {
            // the client went away
        } finally {
            clients.remove(client);
        }
    }

    /** One request; user[0] is the account this connection signed in, null before. */
    synchronized String handle(String[] f, String[] user) {
        String cmd = f[0];
        if (cmd.equals("login")) {
            String[] a = f.length >= 3 ? accounts.get(f[1]) : null;
            if (a == null || !a[0].equals(f[2])) {
                user[0] = null;
                return "login\t0";
            }
            user[0] = f[1];
            return String.join("\t", "login", Integer.toString(sessions.incrementAndGet()),
                    a[3], a[4], a[5], a[6], a[17], a[7]);
        }
        if (cmd.equals("version")) {
            boolean newer = version > Integer.parseInt(f[1]);
            return "appn\t" + (newer ? 1 : 0) + "\t" + (newer ? versionMsg : "");
        }
        if (cmd.equals("skchk")) {
            return "skchk\t" + (user[0] == null ? 0 : 1);
        }
        if (cmd.equals("exit")) {
            user[0] = null;
            return "exit";
        }
        if (user[0] == null) {
            return "error\tnot signed in";
        }
        String[] a = accounts.get(user[0]);
        switch (cmd) {
            case "search":
                String[] profile = new String[17];
                profile[0] = "search";
                System.arraycopy(a, 2, profile, 1, 16);
                return String.join("\t", profile);
            case "empty":
                a[6] = f[1].equals("1") ? "1" : "0";
                return "sdr\t" + a[6];
            case "get_charge":
                return "get_charge\t" + owed(a);
            case "start_charge":
                if (owed(a).equals("0.00") || !owed(a).equals(f[1])) {
                    return "error\tamount " + f[1] + " is not what is owed";
                }
                return prepay();
            case "msg":
                List<String> list = waiting.getOrDefault(user[0], new ArrayList<>());
                waiting.remove(user[0]);
                StringBuilder sb = new StringBuilder("chm\t").append(list.size());
                for (String m : list) {
                    sb.append('\t').append(m);
                }
                return sb.toString();
            default:
                return "error\tunknown command " + cmd;
        }
    }

    private static String owed(String[] a) {
        return String.format(Locale.ROOT, "%.2f", Double.parseDouble(a[1]));
    }

    /** A fresh prepay order: partner, prepay id, package, nonce, timestamp and their sign. */
    private String prepay() {
        String prepayId = "wx" + System.currentTimeMillis() + orders.incrementAndGet();
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String signed = "appid=" + partner[1] + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + partner[2] + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + partner[3];
        StringBuilder sign = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02X", b));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return String.join("\t", "start_charge", partner[2], prepayId, "Sign=WXPay", nonce, timestamp, sign);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/data.txt"));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 56790);
        System.out.println("server stand-in listening on 127.0.0.1:" + port);
        Thread.sleep(Long.MAX_VALUE);
    }
}

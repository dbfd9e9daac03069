// Stand-in for the app's backend as a whole: starts the stand-in HTTP API (port 18080) and chat
// server (port 18081) on 127.0.0.1, in-process for tests (start/reset/stop) or standalone (main).
// The app reaches it through R.string.server_url and R.string.socket_url.
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    public static final int SOCKET_PORT = 18081;

    private static StandInServer instance;

    public final Store store = new Store();
    private HttpServer http;
    private ExecutorService executor;
    private ChatServer chat;

    // Starts the server once; later calls return the running one.
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer s = new StandInServer();
            try {
                s.run();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server: cannot listen on " + HOST, e);
            }
            instance = s;
        }
        return instance;
    }

    // Back to the seed data. Open chat connections are closed by the server; the app's client
    // connects again at its next emit or start and then syncs its rooms.
    public static synchronized void reset() {
        StandInServer s = start();
        synchronized (s.store) {
            s.chat.disconnectAll();
            s.store.reset();
        }
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.executor.shutdownNow();
            instance.chat.stop();
            instance = null;
        }
    }

    public static Store store() {
        return start().store;
    }

    // The code the stand-in SMS gateway last sent to this phone number (null if none is pending).
    public static String lastSmsCode(String phone) {
        Store store = store();
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    private void run() throws IOException {
        store.reset();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-http");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext("/", new HttpApi(store));
        http.setExecutor(executor);
        http.start();
        chat = new ChatServer(store, HOST, SOCKET_PORT);
        try {
            chat.start();
        } catch (RuntimeException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        System.out.println("[stand-in server] http://" + HOST + ":" + HTTP_PORT
                + "  socket.io http://" + HOST + ":" + SOCKET_PORT);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }
}

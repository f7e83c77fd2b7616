/*
 * Stands in for the camera / doorbell devices that the app reaches through the P2P library: it listens on a
 * loopback port and accepts their P2P sessions (the device side of PPCS_Link's wire format), one or more devices
 * behind the one port, told apart by the DID in each session's hello. What a device says on a session comes from
 * the SessionHandler set for it: by default its CameraProtocol, which answers as a camera of the device's model
 * (device.camera holds what the app set); with setHandler(did, null) a session just stays open until the app
 * closes it.
 *
 * As a program: DeviceStandIn [port=N] [map=FILE] (DEVICES.properties | DID,name,password,model)...
 *   DEVICES.properties has lines "DID=name,password,model". It prints the path of FILE (default: a new temporary
 *   file), which maps each DID to its address ("DID=127.0.0.1:port") for the app's "ppcs.devices" setting.
 * In-process: new DeviceStandIn(), add(...), start(0), which sets "ppcs.device.<DID>" for each device and answers
 * the LAN search for them (LanSearchResponder, which sets "lansearch.*"); stop().
 */
package standin;

import com.p2p.pppp_api.PPCS_Link;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceStandIn {

    public static class Device {
        public final String did;
        public final String name;
        public final String password;
        public final String model;
        public final CameraProtocol camera;
        volatile SessionHandler handler;

        Device(String did, String name, String password, String model) {
            this.did = did;
            this.name = name;
            this.password = password;
            this.model = model;
            this.camera = new CameraProtocol(this);
            this.handler = camera;
        }
    }

    // Serves one session of a device on that session's own thread; the session is closed when it returns.
    public interface SessionHandler {
        void serve(Session session) throws Exception;
    }

    // One app connection to a device: read, write and available per channel, close, isOpen and state as in PPCS_Link.
    public class Session extends PPCS_Link {
        public final Device device;

        Session(Socket socket, Device device) throws IOException {
            super(socket, device.did);
            this.device = device;
        }

        @Override
        protected void onClosed() {
            synchronized (sessions) {
                sessions.remove(this);
            }
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private ServerSocket server;
    // answers the app's LAN search for every device (points lansearch.* there)
    public LanSearchResponder lanSearch;

    public Device add(String did, String name, String password, String model) {
        Device device = new Device(did, name, password, model);
        devices.put(did, device);
        return device;
    }

    public Collection<Device> devices() {
        return devices.values();
    }

    public void setHandler(String did, SessionHandler handler) {
        devices.get(did).handler = handler;
    }

    // The sessions open now.
    public List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    // Listens on 127.0.0.1:port (0 takes a free one) and points "ppcs.device.<DID>" of every device there.
    public DeviceStandIn start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        for (String did : devices.keySet()) {
            System.setProperty("ppcs.device." + did, "127.0.0.1:" + port());
        }
        Thread acceptor = new Thread(this::acceptLoop, "DeviceStandIn-" + port());
        acceptor.setDaemon(true);
        acceptor.start();
        lanSearch = new LanSearchResponder(devices.values(), port()).start(0);
        return this;
    }

    public void stop() throws IOException {
        server.close();
        lanSearch.stop();
        for (Session session : sessions()) {
            session.close();
        }
        for (String did : devices.keySet()) {
            System.clearProperty("ppcs.device." + did);
        }
    }

    // Writes "DID=127.0.0.1:port" for every device, the file that the "ppcs.devices" setting names.
    public void writeMap(File file) throws IOException {
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (String did : devices.keySet()) {
                out.println(did + "=127.0.0.1:" + port());
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> open(socket), "DeviceStandIn-session").start();
            } catch (IOException e) {
                break;
            }
        }
    }

    private void open(Socket socket) {
        Session session = null;
        try {
            String did = PPCS_Link.readHello(socket);
            Device device = did == null ? null : devices.get(did);
            if (device == null) {
                if (did != null) {
                    PPCS_Link.answerHello(socket, false);
                }
                socket.close();
                return;
            }
            session = new Session(socket, device);
            synchronized (sessions) {
                if (session.isOpen()) {
                    sessions.add(session);
                }
            }
            PPCS_Link.answerHello(socket, true);
            SessionHandler handler = device.handler;
            if (handler != null) {
                handler.serve(session);
                session.close();
            }
        } catch (Exception e) {
            System.err.println("DeviceStandIn: session ended: " + e);
            try {
                if (session != null) {
                    session.close();
                } else {
                    socket.close();
                }
            } catch (IOException e2) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn standIn = new DeviceStandIn();
        int port = 0;
        File map = null;
        for (String arg : args) {
            if (arg.startsWith("port=")) {
                port = Integer.parseInt(arg.substring(5));
            } else if (arg.startsWith("map=")) {
                map = new File(arg.substring(4));
            } else if (arg.contains(",")) {
                standIn.add(arg.substring(0, arg.indexOf(',')), arg.substring(arg.indexOf(',') + 1));
            } else {
                Properties list = new Properties();
                try (Reader reader = new FileReader(arg)) {
                    list.load(reader);
                }
                for (String did : list.stringPropertyNames()) {
                    standIn.add(did, list.getProperty(did));
                }
            }
        }
        if (standIn.devices.isEmpty()) {
            System.err.println("usage: DeviceStandIn [port=N] [map=FILE] (DEVICES.properties | DID,name,password,model)...");
            System.exit(2);
        }
        standIn.start(port);
        if (map == null) {
            map = File.createTempFile("ppcs-devices", ".properties");
        }
        standIn.writeMap(map);
        System.out.println("DeviceStandIn listening on 127.0.0.1:" + standIn.port() + " for " + standIn.devices.keySet());
        System.out.println(map.getAbsolutePath());
        Thread.currentThread().join();
    }

    // "name,password,model" as in the device list
    private void add(String did, String fields) {
        String[] f = (fields + ",,").split(",", -1);
        add(did.trim(), f[0].trim(), f[1].trim(), f[2].trim());
    }
}

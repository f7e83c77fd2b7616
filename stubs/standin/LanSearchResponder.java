/*
 * Stands in for the devices' LAN-search answer: a device on the LAN answers the app's UDP who-am-i query (WAI0
 * plain, WAI8 encrypted) with a WAI1 / WAI9 reply. One UDP socket on 127.0.0.1 answers for every device of a
 * DeviceStandIn, each with its own reply, sent back to the query's sender. A reply is 124 bytes: an 8-byte head
 * ("WAI1"/"WAI9", big-endian length, key byte), the 112-byte who-am-i info (session id, DID, name, P2P port, user
 * data) and the inverted XOR of the packet's big-endian words; WAI9 masks the DID field with the key byte.
 * start() points the app's LAN search here: system properties lansearch.address / lansearch.port (where queries
 * go) and lansearch.localPort=0 (the app binds a free port, as the device's port is taken on this one machine).
 * Packets in alsoSend go out after the replies to every query, as from a faulty device on the same LAN.
 * It also stands in for the LAN's broadcast between phones: a phone's device-list packet (WAL0 request, WAL1
 * answer of SearchDID), which the app broadcasts to lansearch.port, reaches every other phone on 127.0.0.1, those
 * that have sent here and those whose listening ports are in phones.
 */
package standin;

import com.p2p.extend.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanSearchResponder {
    private static final String[] PROPERTIES = {"lansearch.address", "lansearch.port", "lansearch.localPort"};
    private static final SecureRandom RANDOM = new SecureRandom();

    public final List<byte[]> alsoSend = new CopyOnWriteArrayList<>();
    public final Set<Integer> phones = ConcurrentHashMap.newKeySet();
    private final Collection<DeviceStandIn.Device> devices;
    private final int p2pPort;
    private DatagramSocket socket;

    public LanSearchResponder(Collection<DeviceStandIn.Device> devices, int p2pPort) {
        this.devices = devices;
        this.p2pPort = p2pPort;
    }

    public LanSearchResponder start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        System.setProperty("lansearch.address", "127.0.0.1");
        System.setProperty("lansearch.port", String.valueOf(socket.getLocalPort()));
        System.setProperty("lansearch.localPort", "0");
        Thread thread = new Thread(this::answerLoop, "LanSearchResponder-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        socket.close();
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    private void answerLoop() {
        byte[] buffer = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                byte[] data = Packet.byteArrayCopy(query.getData(), 0, query.getLength());
                String header = (data.length == 32 || data.length == 124) && checksum(data) == 0
                        ? new String(data, 0, 4, StandardCharsets.US_ASCII) : "";
                if (header.equals("WAI0") || header.equals("WAI8")) {
                    for (DeviceStandIn.Device device : devices) {
                        send(reply(device, header.equals("WAI8")), query);
                    }
                    for (byte[] packet : alsoSend) {
                        send(packet, query);
                    }
                } else if (header.equals("WAL0") || header.equals("WAL1")) {
                    phones.add(query.getPort());
                    for (int phone : phones) {
                        if (phone != query.getPort()) {
                            socket.send(new DatagramPacket(data, data.length, query.getAddress(), phone));
                        }
                    }
                }
            } catch (IOException e) {
                break;
            }
        }
    }

    private void send(byte[] packet, DatagramPacket query) throws IOException {
        socket.send(new DatagramPacket(packet, packet.length, query.getSocketAddress()));
    }

    private byte[] reply(DeviceStandIn.Device device, boolean encrypted) {
        byte[] pkt = new byte[124];
        byte key = encrypted ? (byte) (1 + RANDOM.nextInt(255)) : 0;
        System.arraycopy((encrypted ? "WAI9" : "WAI1").getBytes(StandardCharsets.US_ASCII), 0, pkt, 0, 4);
        System.arraycopy(Packet.shortToByteArray_Big((short) pkt.length), 0, pkt, 4, 2);
        pkt[6] = key;
        System.arraycopy(Packet.longToByteArray_Little(RANDOM.nextLong()), 0, pkt, 8, 8);
        byte[] did = device.did.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 32; i++) {
            pkt[16 + i] = (byte) ((i < did.length ? did[i] : 0) ^ key);
        }
        byte[] name = device.name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, pkt, 48, Math.min(name.length, 31));
        System.arraycopy(Packet.intToByteArray_Little(p2pPort), 0, pkt, 80, 4);
        System.arraycopy(Packet.intToByteArray_Big(checksum(pkt)), 0, pkt, 120, 4);
        return pkt;
    }

    // XOR of the packet's big-endian 32-bit words, inverted: 0 over a packet that carries its checksum
    private static int checksum(byte[] pkt) {
        int xor = 0;
        for (int i = 0; i + 4 <= pkt.length; i += 4) {
            xor ^= Packet.byteArrayToInt_Big(Packet.byteArrayCopy(pkt, i, 4));
        }
        return ~xor;
    }
}

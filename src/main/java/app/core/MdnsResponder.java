package app.core;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class MdnsResponder {
    public final InetAddress multicastGroup;
    /**
     * Label lists for the DNS-SD enumeration name, the service type, this instance (str plus the
     * service type) and this host (str2.local).
     */
    public final List enumerationName;
    public final List hapDomain;
    public final List serviceName;
    public final List hostnameLabels;
    public MulticastSocket socket;
    /**
     * Address of the first interface in the latest scan; it keeps its old value when a scan finds
     * none.
     */
    public volatile Inet4Address localAddress;
    public volatile List interfaces;
    /**
     * Called for every packet built, so TXT changes appear in the next announcement.
     */
    public final WatchNextTask txtSupplier;
    public final WatchNextTask extraSupplier;
    public final Object lock = new Object();

    /**
     * Last send time in elapsedRealtime milliseconds, keyed by interface name or by "default".
     */
    public final HashMap lastSentTimes = new HashMap();

    public final AtomicInteger sequence = new AtomicInteger(0);

    public final HashSet joinedInterfaces = new HashSet();
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Written into the port field of the SRV record.
     */
    public final int category;

    public Thread listenThread;
    /**
     * Keeps joins, announcements and answers on the loopback interface (127.0.0.1); set from the
     * apple_remote setting mdnsLoopback, off by default.
     */
    public volatile boolean loopback;

    public MdnsResponder(String str, String str2, int i, WatchNextTask watchNextTask, WatchNextTask watchNextTask2, WatchNextTask watchNextTask3) {
        try {
            // Checked exceptions, such as the one getByName declares, pass through rethrow; a
            // literal address needs no lookup.
            this.category = i;
            this.txtSupplier = watchNextTask;
            this.extraSupplier = watchNextTask3;
            this.interfaces = EmptyList.INSTANCE;
            InetAddress byName = InetAddress.getByName("224.0.0.251");
            byName.getClass();
            this.multicastGroup = byName;
            this.enumerationName = CollectionUtils2.toList(new String[]{"_services", "_dns-sd", "_udp", "local"});
            this.hapDomain = CollectionUtils2.toList(new String[]{"_hap", "_tcp", "local"});
            this.serviceName = CollectionUtils2.toList(new String[]{str, "_hap", "_tcp", "local"});
            this.hostnameLabels = CollectionUtils2.toList(new String[]{str2, "local"});
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * i is the message id, z asks for a goodbye with every TTL at 0, and z2 sets the cache-flush
     * bit on the SRV, TXT and A records. Names are written in full every time, never as
     * compression pointers.
     */
    public final byte[] buildResponse(Inet4Address inet4Address, int i, boolean z, boolean z2) {
        try {
            inet4Address.getClass();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
            Map map = (Map) this.txtSupplier.run();
            // PTR and TXT records live 4500 seconds; the host records SRV and A live 120 seconds.
            int i2 = z ? 0 : 4500;
            int i3 = z ? 0 : 120;
            // header: id, flags (response, authoritative), no questions, five answers
            writeShort(byteArrayOutputStream, i);
            writeShort(byteArrayOutputStream, 33792);
            writeShort(byteArrayOutputStream, 0);
            writeShort(byteArrayOutputStream, 5);
            writeShort(byteArrayOutputStream, 0);
            writeShort(byteArrayOutputStream, 0);
            // PTR records
            writeRecord(byteArrayOutputStream, this.enumerationName, 12, 1, i2, encodeName(this.hapDomain));
            writeRecord(byteArrayOutputStream, this.hapDomain, 12, 1, i2, encodeName(this.serviceName));
            // SRV record: priority, weight, port, target
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            writeShort(byteArrayOutputStream2, 0);
            writeShort(byteArrayOutputStream2, 0);
            // e.g. category 8080 is written as bytes 1F 90.
            writeShort(byteArrayOutputStream2, this.category);
            byteArrayOutputStream2.write(encodeName(this.hostnameLabels));
            byte[] byteArray = byteArrayOutputStream2.toByteArray();
            byteArray.getClass();
            // 32769 is class 1 with the top cache-flush bit set.
            writeRecord(byteArrayOutputStream, this.serviceName, 33, z2 ? 32769 : 1, i3, byteArray);
            // TXT record
            ByteArrayOutputStream byteArrayOutputStream3 = new ByteArrayOutputStream();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                // Each entry becomes one length-prefixed "key=value" string; e.g. "id=1" is
                // written as byte 4 followed by its 4 bytes. Entries over 255 bytes cannot fit the
                // length byte and are dropped.
                String str = (String) entry.getKey() + "=" + ((String) entry.getValue());
                Charset charset = StandardCharsets.UTF_8;
                charset.getClass();
                byte[] bytes = str.getBytes(charset);
                bytes.getClass();
                if (bytes.length <= 255) {
                    byteArrayOutputStream3.write(bytes.length);
                    byteArrayOutputStream3.write(bytes);
                }
            }
            // A TXT record must still hold one string, so an empty map yields a single zero-length
            // byte.
            if (byteArrayOutputStream3.size() == 0) {
                byteArrayOutputStream3.write(0);
            }
            byte[] byteArray2 = byteArrayOutputStream3.toByteArray();
            byteArray2.getClass();
            writeRecord(byteArrayOutputStream, this.serviceName, 16, z2 ? 32769 : 1, i2, byteArray2);
            // A record
            byte[] address = inet4Address.getAddress();
            address.getClass();
            // The A record carries the 4 bytes of the address passed in, which is the address of
            // the interface being announced on.
            writeRecord(byteArrayOutputStream, this.hostnameLabels, 1, z2 ? 32769 : 1, i3, address);
            byte[] byteArray3 = byteArrayOutputStream.toByteArray();
            byteArray3.getClass();
            return byteArray3;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * With z true, the joined set is cleared and each interface is left and then rejoined;
     * otherwise only interfaces not yet in the set are joined.
     */
    public final void updateMembership(MulticastSocket multicastSocket, List list, boolean z) {
        synchronized (this.joinedInterfaces) {
            if (z) {
                this.joinedInterfaces.clear();
            }
            // With no usable interfaces and nothing joined, the socket joins on its default
            // interface and ignores errors.
            if (list.isEmpty() && this.joinedInterfaces.isEmpty()) {
                try {
                    multicastSocket.joinGroup(this.multicastGroup);
                    return;
                } catch (Throwable unused) {
                    return;
                }
            }
            for (Pair2 pair2 : (List<Pair2>) list) {
                NetworkInterface networkInterface = (NetworkInterface) pair2.first;
                // add returns false for a name already joined, which skips duplicates.
                if (this.joinedInterfaces.add(networkInterface.getName())) {
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(this.multicastGroup, 5353);
                    if (z) {
                        try {
                            multicastSocket.leaveGroup(inetSocketAddress, networkInterface);
                        } catch (Throwable unused2) {
                        }
                    }
                    Object unit;
                    try {
                        multicastSocket.joinGroup(inetSocketAddress, networkInterface);
                        unit = Unit.INSTANCE;
                    } catch (Throwable th) {
                        unit = new Failure(th);
                    }
                    Throwable thExceptionOrNull = Result2.exceptionOrNull(unit);
                    // A failed join removes the name again, so a later call retries it.
                    if (thExceptionOrNull != null) {
                        this.joinedInterfaces.remove(networkInterface.getName());
                        networkInterface.getName();
                        thExceptionOrNull.getMessage();
                    }
                }
            }
        }
    }

    /**
     * z forces an announcement even when the primary address is unchanged.
     */
    public final ArrayList refreshInterfaces(boolean z) {
        Inet4Address inet4Address;
        ArrayList arrayListFindInterfaces = findInterfaces();
        if (this.loopback) {
            arrayListFindInterfaces = loopbackInterfaces();
        }
        Inet4Address inet4Address2 = this.localAddress;
        String hostAddress = inet4Address2 != null ? inet4Address2.getHostAddress() : null;
        this.interfaces = arrayListFindInterfaces;
        if (!arrayListFindInterfaces.isEmpty()) {
            this.localAddress = (Inet4Address) ((Pair2) ListUtils.first(arrayListFindInterfaces)).second;
        }
        MulticastSocket multicastSocket = this.socket;
        if (multicastSocket != null && this.running.get()) {
            updateMembership(multicastSocket, arrayListFindInterfaces, true);
            if (!z && StringUtils2.isEqual(hostAddress, (this.localAddress == null || (inet4Address = this.localAddress) == null) ? null : inet4Address.getHostAddress())) {
                return arrayListFindInterfaces;
            }
            // Sent with normal TTLs and no rate limit; group membership was already refreshed
            // above.
            announce(multicastSocket, false, arrayListFindInterfaces, false);
        }
        return arrayListFindInterfaces;
    }

    /**
     * z sends a goodbye and skips joining; z2 turns on the one-second limit per interface. Packets
     * use id 0, and send failures are swallowed.
     */
    public final void announce(MulticastSocket multicastSocket, boolean z, List list, boolean z2) {
        if (!z) {
            updateMembership(multicastSocket, list, false);
        }
        // The clock is read only when limiting; otherwise 0 stands in and is never compared.
        long jElapsedRealtime = z2 ? SystemClock.elapsedRealtime() : 0L;
        // With no interfaces, one packet for localAddress leaves on the default interface; if no
        // address was ever found, nothing is sent.
        if (list.isEmpty()) {
            Inet4Address inet4Address = this.localAddress;
            if (inet4Address != null) {
                synchronized (this.lock) {
                    if (z2) {
                        Long l = (Long) this.lastSentTimes.get("default");
                        // Example: last send at 5,000 ms and now at 5,600 ms gives 600 < 1000, so
                        // the send is skipped; at 6,100 ms it sends and records the new time.
                        if (jElapsedRealtime - (l != null ? l.longValue() : 0L) < 1000) {
                            return;
                        }
                        this.lastSentTimes.put("default", Long.valueOf(jElapsedRealtime));
                    }
                    byte[] bArrBuildResponse = buildResponse(inet4Address, 0, z, true);
                    try {
                        multicastSocket.send(new DatagramPacket(bArrBuildResponse, bArrBuildResponse.length, this.multicastGroup, 5353));
                    } catch (Throwable unused) {
                    }
                }
                return;
            }
            return;
        }
        // Announcing on a list also moves localAddress to that list's first address.
        this.localAddress = (Inet4Address) ((Pair2) ListUtils.first(list)).second;
        for (Pair2 pair2 : (List<Pair2>) list) {
            NetworkInterface networkInterface = (NetworkInterface) pair2.first;
            Inet4Address inet4Address2 = (Inet4Address) pair2.second;
            synchronized (this.lock) {
                if (z2) {
                    Long l2 = (Long) this.lastSentTimes.get(networkInterface.getName());
                    // sent on this interface less than a second ago
                    if (jElapsedRealtime - (l2 != null ? l2.longValue() : 0L) < 1000) {
                        continue;
                    }
                    this.lastSentTimes.put(networkInterface.getName(), Long.valueOf(jElapsedRealtime));
                }
                byte[] bArrBuildResponse2 = buildResponse(inet4Address2, 0, z, true);
                try {
                    // The outgoing interface is set before each send, so every packet leaves on
                    // the interface whose address its A record carries.
                    multicastSocket.setNetworkInterface(networkInterface);
                    multicastSocket.send(new DatagramPacket(bArrBuildResponse2, bArrBuildResponse2.length, this.multicastGroup, 5353));
                } catch (Throwable unused2) {
                }
            }
        }
    }

    /**
     * Binds port 5353, joins the group on the current interfaces and announces (refreshInterfaces),
     * then answers queries on listenThread until stop.
     */
    public final void start() throws IOException {
        MulticastSocket multicastSocket = new MulticastSocket(null);
        try {
            multicastSocket.setReuseAddress(true);
            multicastSocket.bind(new InetSocketAddress(5353));
            multicastSocket.setTimeToLive(255);
            if (this.loopback) {
                multicastSocket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            }
        } catch (Throwable th) {
            multicastSocket.close();
            throw th;
        }
        this.socket = multicastSocket;
        this.running.set(true);
        refreshInterfaces(true);
        Thread thread = new Thread(this::listen, "redesk-mdns");
        thread.setDaemon(true);
        this.listenThread = thread;
        thread.start();
    }

    /** Sends the goodbye (every TTL 0) and closes the socket, which ends listenThread. */
    public final void stop() {
        MulticastSocket multicastSocket = this.socket;
        if (multicastSocket == null || !this.running.getAndSet(false)) {
            return;
        }
        announce(multicastSocket, true, this.interfaces, false);
        multicastSocket.close();
        this.socket = null;
    }

    /**
     * Answers each query for this service: from port 5353 on the group, a one-shot query from
     * another port (RFC 6762 6.7) straight to its sender, with its id.
     */
    public final void listen() {
        MulticastSocket multicastSocket = this.socket;
        byte[] buffer = new byte[9000];
        while (this.running.get() && multicastSocket != null) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                multicastSocket.receive(packet);
                boolean legacy = packet.getPort() != 5353;
                Pair2 pair2 = pairFor(packet.getAddress());
                byte[] reply = answer(java.util.Arrays.copyOf(buffer, packet.getLength()), legacy,
                        pair2 != null ? (Inet4Address) pair2.second : this.localAddress);
                if (reply != null) {
                    synchronized (this.lock) {
                        if (!legacy && pair2 != null) {
                            multicastSocket.setNetworkInterface((NetworkInterface) pair2.first);
                        }
                        multicastSocket.send(legacy ? new DatagramPacket(reply, reply.length, packet.getSocketAddress())
                                : new DatagramPacket(reply, reply.length, this.multicastGroup, 5353));
                    }
                }
            } catch (Throwable th) {
                if (multicastSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * The response to one received packet, or null: responses, malformed packets and questions for
     * other names get none. A question for the enumeration, the service type, this instance or
     * this host is answered with every record (buildResponse); extraSupplier hears of it.
     */
    public final byte[] answer(byte[] data, boolean legacy) {
        return answer(data, legacy, this.localAddress);
    }

    /** The current interface pair whose IPv4 subnet holds sender, or null. */
    private Pair2 pairFor(InetAddress sender) throws IOException {
        if (!(sender instanceof Inet4Address)) {
            return null;
        }
        int from = readInt(sender.getAddress());
        for (Pair2 pair2 : (List<Pair2>) this.interfaces) {
            for (InterfaceAddress ia : ((NetworkInterface) pair2.first).getInterfaceAddresses()) {
                int bits = ia.getNetworkPrefixLength();
                if (ia.getAddress() instanceof Inet4Address && ia.getAddress().equals(pair2.second) && bits > 0 && bits <= 32
                        && ((readInt(ia.getAddress().getAddress()) ^ from) >>> (32 - bits)) == 0) {
                    return pair2;
                }
            }
        }
        return null;
    }

    private byte[] answer(byte[] data, boolean legacy, Inet4Address address) {
        if (data.length < 12 || (readShort(data, 2) & 32768) != 0) {
            return null;
        }
        int offset = 12;
        boolean asked = false;
        for (int q = readShort(data, 4); q > 0; q--) {
            ArrayList labels = new ArrayList();
            offset = readName(data, offset, labels);
            if (offset < 0 || offset + 4 > data.length) {
                return null;
            }
            offset += 4;
            asked |= sameNames(labels, this.enumerationName) || sameNames(labels, this.hapDomain)
                    || sameNames(labels, this.serviceName) || sameNames(labels, this.hostnameLabels);
        }
        if (!asked || address == null) {
            return null;
        }
        this.extraSupplier.run();
        return buildResponse(address, legacy ? readShort(data, 0) : 0, false, !legacy);
    }

    /** Reads the name at offset into labels, following compression pointers; the offset after it, or -1. */
    public static int readName(byte[] data, int offset, List labels) {
        int end = -1;
        for (int jumps = 0; offset < data.length && jumps < 32; ) {
            int length = data[offset] & 255;
            if (length == 0) {
                return end < 0 ? offset + 1 : end;
            }
            if ((length & 192) == 192) {
                if (offset + 1 >= data.length) {
                    return -1;
                }
                if (end < 0) {
                    end = offset + 2;
                }
                offset = ((length & 63) << 8) | (data[offset + 1] & 255);
                jumps++;
            } else {
                if (offset + 1 + length > data.length) {
                    return -1;
                }
                labels.add(new String(data, offset + 1, length, StandardCharsets.UTF_8));
                offset += 1 + length;
            }
        }
        return -1;
    }

    /**
     * Writes a name as length-prefixed labels ended by a zero byte, skipping empty labels and
     * cutting each label to 63 bytes. Example: _hap, _tcp, local becomes 4 "_hap" 4 "_tcp" 5
     * "local" 0, which is 17 bytes.
     */
    public static byte[] encodeName(List list) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str.length() != 0) {
                Charset charset = StandardCharsets.UTF_8;
                charset.getClass();
                byte[] bytes = str.getBytes(charset);
                bytes.getClass();
                int iMin = Math.min(bytes.length, 63);
                byteArrayOutputStream.write(iMin);
                byteArrayOutputStream.write(bytes, 0, iMin);
            }
        }
        byteArrayOutputStream.write(0);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArray.getClass();
        return byteArray;
    }

    /**
     * Collects one interface and IPv4 address pair per interface that is up, not loopback, not
     * virtual, not point-to-point, and whose lower-cased name starts with none of the listed
     * prefixes.
     */
    public static ArrayList findInterfaces() {
        ArrayList arrayList = new ArrayList();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return arrayList;
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterfaceNextElement = networkInterfaces.nextElement();
                if (networkInterfaceNextElement.isUp() && !networkInterfaceNextElement.isLoopback() && !networkInterfaceNextElement.isVirtual() && !networkInterfaceNextElement.isPointToPoint()) {
                    String name = networkInterfaceNextElement.getName();
                    name.getClass();
                    String lowerCase = name.toLowerCase(Locale.ROOT);
                    lowerCase.getClass();
                    if (!StringUtils3.startsWith(lowerCase, "tun", false) && !StringUtils3.startsWith(lowerCase, "utun", false) && !StringUtils3.startsWith(lowerCase, "ppp", false) && !StringUtils3.startsWith(lowerCase, "rmnet", false) && !StringUtils3.startsWith(lowerCase, "ccmni", false) && !StringUtils3.startsWith(lowerCase, "awdl", false) && !StringUtils3.startsWith(lowerCase, "llw", false) && !StringUtils3.startsWith(lowerCase, "bridge", false)) {
                        Enumeration<InetAddress> inetAddresses = networkInterfaceNextElement.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress inetAddressNextElement = inetAddresses.nextElement();
                            if (inetAddressNextElement instanceof Inet4Address) {
                                Inet4Address inet4Address = (Inet4Address) inetAddressNextElement;
                                // The first IPv4 address that is neither loopback nor link-local
                                // is taken, and the break moves on to the next interface.
                                if (!inet4Address.isLoopbackAddress() && !inet4Address.isLinkLocalAddress()) {
                                    arrayList.add(new Pair2(networkInterfaceNextElement, inetAddressNextElement));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable unused) {
        }
        if (arrayList.size() > 1) {
            // The first pair after sorting becomes the primary address used by refreshInterfaces
            // and announce.
            Sorter.sort(new SortComparator2((byte) 4), arrayList);
        }
        return arrayList;
    }

    /** The loopback interface with 127.0.0.1, the only pair used while loopback is set. */
    public static ArrayList loopbackInterfaces() {
        ArrayList arrayList = new ArrayList();
        InetAddress address = InetAddress.getLoopbackAddress();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
            if (networkInterface != null) {
                arrayList.add(new Pair2(networkInterface, address));
            }
        } catch (Throwable unused) {
        }
        return arrayList;
    }

    /**
     * Big-endian 32-bit value from the first four bytes; e.g. 00 00 11 94 gives 4500.
     */
    public static int readInt(byte[] bArr) {
        return ((bArr[3] & 255) << 0) | ((bArr[0] & 255) << 24) | ((bArr[1] & 255) << 16) | ((bArr[2] & 255) << 8);
    }

    /**
     * Compares label lists case-insensitively, as DNS names are compared; lists of different
     * length never match. e.g. ["_HAP", "_tcp", "local"] matches hapDomain.
     */
    public static boolean sameNames(List list, List list2) {
        if (list.size() != list2.size()) {
            return false;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (!StringUtils3.equalsIgnoreCaseNullSafe((String) list.get(i), (String) list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Big-endian 16-bit value at offset i; e.g. 14 E9 gives 5353.
     */
    public static int readShort(byte[] bArr, int i) {
        return (((bArr[i] & 255) << 8) | 0) | ((bArr[i + 1] & 255) << 0);
    }

    /**
     * Appends one resource record: the name, type i, class i2, the 32-bit TTL i3 in big-endian
     * order, a 16-bit data length, then the data.
     */
    public static void writeRecord(ByteArrayOutputStream byteArrayOutputStream, List list, int i, int i2, int i3, byte[] bArr) throws IOException {
        byteArrayOutputStream.write(encodeName(list));
        writeShort(byteArrayOutputStream, i);
        writeShort(byteArrayOutputStream, i2);
        byteArrayOutputStream.write((i3 >>> 24) & 255);
        byteArrayOutputStream.write((i3 >>> 16) & 255);
        byteArrayOutputStream.write((i3 >>> 8) & 255);
        byteArrayOutputStream.write((i3 >>> 0) & 255);
        writeShort(byteArrayOutputStream, bArr.length);
        byteArrayOutputStream.write(bArr);
    }

    /**
     * Writes the low 16 bits in big-endian order; e.g. 33792 becomes 84 00 and 5353 becomes 14 E9.
     */
    public static void writeShort(ByteArrayOutputStream byteArrayOutputStream, int i) {
        byteArrayOutputStream.write((i >>> 8) & 255);
        byteArrayOutputStream.write((i >>> 0) & 255);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable, checked or not, is thrown unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}

/*
 * Reads a UDP stream named by a URI's host and port. `open` binds a socket there, joining the
 * group when the address is multicast. `read` receives one datagram at a time into a fixed buffer
 * and hands it out over as many calls as the caller needs. `packetRemaining` tracks the unread
 * tail of the current datagram, so a new receive happens only once it reaches zero. `close`
 * releases the socket and reports the end of the transfer.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public final class UdpDataSource extends BaseDataSource {
    public InetAddress address;
    public boolean opened;
    public final byte[] packetBuffer;
    public final DatagramPacket packet;
    public int packetRemaining;
    public MulticastSocket multicastSocket;
    public DatagramSocket socket;
    public Uri uri;

    public UdpDataSource() {
        super(true);
        // `DatagramSocket.receive` cuts datagrams longer than 2000 bytes down to the buffer size.
        this.packetBuffer = new byte[2000];
        this.packet = new DatagramPacket(this.packetBuffer, 0, 2000);
    }

    @Override
    public final void close() {
        this.uri = null;
        if (this.multicastSocket != null) {
            try {
                // `getClass()` serves as a null check on `address` before leaving the group.
                this.address.getClass();
                // A failure while leaving the group is ignored, so the socket below is still
                // closed.
                this.multicastSocket.leaveGroup(this.address);
            } catch (IOException e) {
            }
            this.multicastSocket = null;
        }
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
        this.address = null;
        this.packetRemaining = 0;
        // `transferEnded` fires only if `open` got far enough to call `transferStarted`.
        if (this.opened) {
            this.opened = false;
            this.transferEnded();
        }
    }

    @Override
    public final long open(DataRequest dataRequest) throws WrappedException {
        this.uri = dataRequest.uri;
        String host = this.uri.getHost();
        host.getClass();
        int port = this.uri.getPort();
        this.transferInitializing();
        try {
            this.address = InetAddress.getByName(host);
            InetSocketAddress socketAddress = new InetSocketAddress(this.address, port);
            if (this.address.isMulticastAddress()) {
                this.multicastSocket = new MulticastSocket(socketAddress);
                this.multicastSocket.joinGroup(this.address);
                // `socket` aliases the multicast socket, so `read` and `close` handle both cases
                // through one field.
                this.socket = this.multicastSocket;
            } else {
                this.socket = new DatagramSocket(socketAddress);
            }
            // With no data for 8000 ms, `receive` throws `SocketTimeoutException`, which is mapped
            // below to its own code, 2002.
            this.socket.setSoTimeout(8000);
        }
        catch (SecurityException e) {
            throw new WrappedException(e, 2006);
        }
        catch (IOException e) {
            throw new WrappedException(e, 2001);
        }
        this.opened = true;
        this.transferStarted(dataRequest);
        // No byte count is known in advance for a datagram stream, so -1 is returned.
        return -1;
    }

    @Override
    public final int read(byte[] target, int offset, int length) throws WrappedException {
        if (length == 0) {
            return 0;
        }
        if (this.packetRemaining == 0) {
            try {
                this.socket.getClass();
                this.socket.receive(this.packet);
            }
            catch (SocketTimeoutException e) {
                throw new WrappedException(e, 2002);
            }
            catch (IOException e) {
                throw new WrappedException(e, 2001);
            }
            this.packetRemaining = this.packet.getLength();
            this.bytesTransferred(this.packetRemaining);
        }
        int packetLength = this.packet.getLength();
        int packetRemaining = this.packetRemaining;
        length = Math.min(this.packetRemaining, length);
        // The copy starts at the unread offset. For a 1000-byte packet with 600 bytes left,
        // reading 500 copies bytes 400 to 899 and leaves 100.
        System.arraycopy(this.packetBuffer, packetLength - packetRemaining, target, offset, length);
        this.packetRemaining -= length;
        return length;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }
}

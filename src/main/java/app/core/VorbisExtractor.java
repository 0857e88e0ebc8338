/*
 * Reads the setup packets of an Ogg stream one at a time through c. It builds a format first, and
 * a seeker if a table packet appears. It then publishes the seeker and stops at the first packet
 * whose first byte is -1. setup and seekMap carry this state across calls until d(true) clears
 * them for a new stream.
 */
package app.core;

import java.util.Arrays;

import app.core.a7;
import app.core.Format;
import app.core.MimeTypes;
import app.core.n60;
import app.core.q9;
import app.core.tn;
import app.core.y8;
import app.core.WeatherConfig;
import app.core.zp0;

public final class VorbisExtractor extends zp0 {
    public tn setup;
    public y8 seekMap;

    @Override // o.zp0
    public final boolean c(n60 packet, long position, q9 setupData) {
        byte[] bArr = packet.a;
        tn currentSetup = this.setup;
        // A null setup marks the first packet. The code builds setup and the format from it, then
        // returns true to keep reading.
        if (currentSetup == null) {
            WeatherConfig format = (this.setup = new tn(bArr, 17)).c(Arrays.copyOfRange(bArr, 9, packet.c), null).a();
            format.containerMimeType = MimeTypes.normalize("audio/ogg");
            setupData.e = new Format(format);
            return true;
        }
        byte header = bArr[0];
        // The high bit is masked off, so type 3 matches whether or not it is set. setup is rebuilt
        // with the parsed table, and a fresh seeker starts with e and f at -1.
        if ((header & 0x7f) == 3) {
            q9 seekTable = a7.N(packet);
            tn updatedSetup = new tn(currentSetup.a, currentSetup.b, currentSetup.c, currentSetup.d, currentSetup.e, currentSetup.g, currentSetup.h, currentSetup.j, seekTable, currentSetup.l);
            this.setup = updatedSetup;
            y8 seeker = new y8();
            seeker.g = updatedSetup;
            seeker.h = seekTable;
            seeker.e = -1L;
            seeker.f = -1L;
            this.seekMap = seeker;
            return true;
        }
        // This is the only path where c returns false. Any seeker first receives this packet's
        // position and is then handed to setupData.
        if (header == -1) {
            y8 seeker = this.seekMap;
            if (seeker != null) {
                seeker.e = position;
                setupData.f = seeker;
            }
            ((Format) setupData.e).getClass();
            return false;
        }
        return true;
    }

    @Override // o.zp0
    public final void d(boolean z) {
        super.d(z);
        // Only a full reset drops the parsed setup; d(false) keeps it.
        if (z) {
            this.setup = null;
            this.seekMap = null;
        }
    }
}

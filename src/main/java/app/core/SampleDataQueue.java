/*
 * Holds sample bytes in a singly linked chain of 65536-byte nodes. Each node covers an absolute
 * byte range and gets a pooled allocation only when first written. preAppend attaches storage to
 * the write node and reports how much fits. The static readers walk the chain from any node to
 * copy out a byte range. discardTo releases fully consumed nodes from the head back to the
 * allocator. readSampleData works on top of the readers: it strips an optional encryption header
 * and an optional size-prefixed supplemental section, then copies the payload into the decoder's
 * buffer.
 */
package app.core;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public final class SampleDataQueue {
    /**
     * Shared source of storage; every acquire and release done here synchronizes on it.
     */
    public final Allocator allocator;
    public final int allocationLength;
    /**
     * discardTo moves this forward whenever the head passes it, so it never points at a released
     * node.
     */
    public AllocationNode lastReadAllocationNode;
    /**
     * Head of the chain: the first node not yet released by discardTo.
     */
    public AllocationNode readAllocationNode;
    public final BufferReader scratch;
    /**
     * Absolute count of bytes appended; preAppend compares it with the write node's end position
     * to find the room left.
     */
    public long totalBytesWritten;
    /**
     * Node that receives appended bytes; preAppend attaches storage to it on first use.
     */
    public AllocationNode writeAllocationNode;

    public SampleDataQueue(Allocator allocator) {
        this.allocator = allocator;
        // Touching the pool under the allocator lock makes construction throw a
        // NullPointerException when the allocator has no pool.
        synchronized (allocator) {
            ((PoolHolder) allocator.slot).pool.getClass();
        }
        this.allocationLength = 65536;
        this.scratch = new BufferReader(32);
        // One empty node starting at absolute position 0 serves as read, last-read and write node,
        // so reading and writing begin at the same place.
        AllocationNode allocationNode = new AllocationNode(65536, 0L);
        this.readAllocationNode = allocationNode;
        this.lastReadAllocationNode = allocationNode;
        this.writeAllocationNode = allocationNode;
    }

    /**
     * Fills the decoder buffer with one sample whose bytes start at sampleInfo.offset and run for
     * sampleInfo.size. Header sections are read first and consumed by moving offset forward and
     * shrinking size, so each later stage sees only the bytes after them. Returns the node where
     * reading stopped, so the caller can continue from there without rescanning the chain.
     */
    public static AllocationNode readSampleData(AllocationNode allocationNode, DecoderInputBuffer decoderInputBuffer, SampleInfo sampleInfo, BufferReader parsableByteArray) {
        // With this flag set, the sample begins with an encryption header: one signal byte, then
        // the IV, then an optional subsample table.
        if (decoderInputBuffer.hasFlags(1073741824)) {
            long offset = sampleInfo.offset;
            int subsampleCount = 1;
            parsableByteArray.reset(1);
            AllocationNode signalNode = readData(allocationNode, offset, parsableByteArray.data, 1);
            long position = offset + 1L;
            byte signalByte = parsableByteArray.data[0];
            // The high bit of the signal byte selects the subsample layout and the low seven bits
            // give the IV length; e.g. 0x88 means subsamples with an 8-byte IV.
            boolean subsampleEncryption = (signalByte & 0x80) != 0;
            int ivSize = signalByte & 0x7f;
            CryptoData cryptoData = decoderInputBuffer.supplementalData;
            byte[] ivBuffer = cryptoData.iv;
            // The IV array is always 16 bytes. Clearing it first means a shorter IV, such as 8
            // bytes, leaves zeros in the unused tail instead of bytes from an earlier sample.
            if (ivBuffer == null) {
                cryptoData.iv = new byte[16];
            } else {
                Arrays.fill(ivBuffer, (byte) 0);
            }
            allocationNode = readData(signalNode, position, cryptoData.iv, ivSize);
            position += ivSize;
            if (subsampleEncryption) {
                parsableByteArray.reset(2);
                allocationNode = readData(allocationNode, position, parsableByteArray.data, 2);
                position += 2L;
                // Unsigned 2-byte count, so at most 65535 subsamples.
                subsampleCount = parsableByteArray.readUnsignedShort();
            }
            int[] clearBytes = cryptoData.clearBytes;
            // Existing arrays are reused when they are long enough and are never shrunk;
            // numSubSamples says how many leading entries are valid.
            if (clearBytes == null || clearBytes.length < subsampleCount) {
                clearBytes = new int[subsampleCount];
            }
            int[] encryptedBytes = cryptoData.encryptedBytes;
            if (encryptedBytes == null || encryptedBytes.length < subsampleCount) {
                encryptedBytes = new int[subsampleCount];
            }
            if (subsampleEncryption) {
                // Each subsample entry is 2 bytes of clear data length and 4 bytes of encrypted data length
                int subsampleDataLength = subsampleCount * 6;
                parsableByteArray.reset(subsampleDataLength);
                allocationNode = readData(allocationNode, position, parsableByteArray.data, subsampleDataLength);
                position += subsampleDataLength;
                parsableByteArray.setPosition(0);
                for (int i = 0; i < subsampleCount; i++) {
                    clearBytes[i] = parsableByteArray.readUnsignedShort();
                    encryptedBytes[i] = parsableByteArray.readUnsignedIntToInt();
                }
            } else {
                // Without a subsample table, the whole rest of the sample is one encrypted range.
                // E.g. offset 100, size 500 and an 8-byte IV put position at 109, so 491 bytes are
                // marked encrypted and none clear.
                clearBytes[0] = 0;
                encryptedBytes[0] = sampleInfo.size - ((int) (position - sampleInfo.offset));
            }
            // The sample's crypto data: tag is the mode, payload the key, offset and length the
            // encrypted and clear blocks of the pattern.
            ByteSegment encryptionInfo = (ByteSegment) sampleInfo.encryptionInfo;
            byte[] key = encryptionInfo.payload;
            byte[] iv = cryptoData.iv;
            int mode = encryptionInfo.tag;
            int encryptedBlocks = encryptionInfo.offset;
            int clearBlocks = encryptionInfo.length;
            // The same values go into both the app-side crypto data and the framework CryptoInfo,
            // so either can be passed on.
            cryptoData.numSubSamples = subsampleCount;
            cryptoData.clearBytes = clearBytes;
            cryptoData.encryptedBytes = encryptedBytes;
            cryptoData.key = key;
            cryptoData.iv = iv;
            cryptoData.mode = mode;
            cryptoData.encryptedBlocks = encryptedBlocks;
            cryptoData.clearBlocks = clearBlocks;
            MediaCodec.CryptoInfo frameworkCryptoInfo = cryptoData.frameworkCryptoInfo;
            frameworkCryptoInfo.numSubSamples = subsampleCount;
            frameworkCryptoInfo.numBytesOfClearData = clearBytes;
            frameworkCryptoInfo.numBytesOfEncryptedData = encryptedBytes;
            frameworkCryptoInfo.key = key;
            frameworkCryptoInfo.iv = iv;
            frameworkCryptoInfo.mode = mode;
            CryptoHolder cryptoHolder = cryptoData.holder;
            // The block pattern is set on the holder's Pattern, which is then attached to the
            // holder's CryptoInfo.
            MediaCodec.CryptoInfo.Pattern pattern = (MediaCodec.CryptoInfo.Pattern) cryptoHolder.pattern;
            pattern.set(encryptedBlocks, clearBlocks);
            ((MediaCodec.CryptoInfo) cryptoHolder.cryptoInfo).setPattern(pattern);
            long sampleOffset = sampleInfo.offset;
            // The header is now consumed: in the example above, offset becomes 109 and size 491.
            int bytesRead = (int) (position - sampleOffset);
            sampleInfo.offset = sampleOffset + bytesRead;
            sampleInfo.size -= bytesRead;
        }
        // With this flag set, the remaining bytes are a 4-byte length, that many bytes of main
        // data, and supplemental data filling the rest. E.g. size 1000 with a prefix of 900 leaves
        // 996 after the prefix; 900 go to data and 96 to the supplemental buffer.
        if (decoderInputBuffer.hasFlags(268435456)) {
            parsableByteArray.reset(4);
            AllocationNode sizeNode = readData(allocationNode, sampleInfo.offset, parsableByteArray.data, 4);
            int sampleSize = parsableByteArray.readUnsignedIntToInt();
            sampleInfo.offset += 4L;
            sampleInfo.size -= 4;
            decoderInputBuffer.ensureCapacity(sampleSize);
            AllocationNode dataNode = readDataToBuffer(sizeNode, sampleInfo.offset, decoderInputBuffer.data, sampleSize);
            sampleInfo.offset += sampleSize;
            int remaining = sampleInfo.size - sampleSize;
            sampleInfo.size = remaining;
            Buffer buffer = decoderInputBuffer.supplementalBuffer;
            // The supplemental buffer is cleared and reused when it can hold the remainder;
            // otherwise a new heap buffer of exactly that size replaces it.
            if (buffer != null && buffer.capacity() >= remaining) {
                ((Buffer) decoderInputBuffer.supplementalBuffer).clear();
            } else {
                decoderInputBuffer.supplementalBuffer = ByteBuffer.allocate(remaining);
            }
            return readDataToBuffer(dataNode, sampleInfo.offset, decoderInputBuffer.supplementalBuffer, sampleInfo.size);
        }
        // Plain case: the whole remaining sample goes into the data buffer.
        decoderInputBuffer.ensureCapacity(sampleInfo.size);
        return readDataToBuffer(allocationNode, sampleInfo.offset, decoderInputBuffer.data, sampleInfo.size);
    }

    /**
     * Copies length bytes starting at absolute position into byteBuffer, after skipping nodes that
     * end at or before position. The chain must already hold every requested byte. Each pass
     * copies up to the current node's end. E.g. for a node spanning 65536 to 131072, position
     * 131000 and length 200 give 72 bytes from this node and 128 from the next. Returns the node
     * holding the next unread byte, which is the following node when the copy ends exactly on a
     * boundary.
     */
    public static AllocationNode readDataToBuffer(AllocationNode allocationNode, long position, ByteBuffer byteBuffer, int length) {
        while (position >= allocationNode.endPosition) {
            allocationNode = (AllocationNode) allocationNode.next;
        }
        while (length > 0) {
            int toCopy = Math.min(length, (int) (allocationNode.endPosition - position));
            Allocation allocation = (Allocation) allocationNode.allocation;
            // The index into the backing array is the distance from the node's start plus the
            // allocation's own offset within that array.
            byteBuffer.put(allocation.data, (int) (position - allocationNode.startPosition) + allocation.offset, toCopy);
            length -= toCopy;
            position += toCopy;
            if (position == allocationNode.endPosition) {
                allocationNode = (AllocationNode) allocationNode.next;
            }
        }
        return allocationNode;
    }

    /**
     * Same walk as readDataToBuffer, but into a byte array that is always filled from index 0.
     */
    public static AllocationNode readData(AllocationNode allocationNode, long position, byte[] target, int length) {
        while (position >= allocationNode.endPosition) {
            allocationNode = (AllocationNode) allocationNode.next;
        }
        int remaining = length;
        while (remaining > 0) {
            int toCopy = Math.min(remaining, (int) (allocationNode.endPosition - position));
            Allocation allocation = (Allocation) allocationNode.allocation;
            // length - remaining is the number of bytes already copied, so it is also the next
            // write index in target.
            System.arraycopy(allocation.data, (int) (position - allocationNode.startPosition) + allocation.offset, target, length - remaining, toCopy);
            remaining -= toCopy;
            position += toCopy;
            if (position == allocationNode.endPosition) {
                allocationNode = (AllocationNode) allocationNode.next;
            }
        }
        return allocationNode;
    }

    /**
     * Releases every node that ends at or before position and returns its allocation to the
     * allocator; -1 means nothing is discarded. A node is kept while position lies inside it. With
     * nodes [0, 65536) and [65536, 131072), both 65536 and 70000 release only the first.
     */
    public final void discardTo(long position) {
        if (position != -1L) {
            AllocationNode allocationNode;
            while (true) {
                allocationNode = this.readAllocationNode;
                if (position < allocationNode.endPosition) {
                    break;
                }
                releaseAllocation((Allocation) allocationNode.allocation);
                AllocationNode firstNode = this.readAllocationNode;
                // Unlinking the released node drops its references, so neither the allocation nor
                // the rest of the chain stays reachable through it.
                firstNode.allocation = null;
                AllocationNode nextNode = (AllocationNode) firstNode.next;
                firstNode.next = null;
                this.readAllocationNode = nextNode;
            }
            // Moves the last-read node forward so it does not keep pointing at a node that was
            // just released.
            if (this.lastReadAllocationNode.startPosition < allocationNode.startPosition) {
                this.lastReadAllocationNode = allocationNode;
            }
        }
    }

    /** Gives an allocation back to the pool and takes it off the allocator's books. */
    private void releaseAllocation(Allocation allocation) {
        Allocator allocator = this.allocator;
        // The pool is changed only while the allocator lock is also held.
        synchronized (allocator) {
            AllocationPool allocationPool = ((PoolHolder) allocator.slot).pool;
            synchronized (allocationPool) {
                ((Allocation[]) allocationPool.items)[allocationPool.nextIndex++] = allocation;
                allocationPool.size--;
            }
            allocator.releaseReference(allocation);
        }
    }

    /** Drops all data, gives every allocation back and starts again at position 0. */
    public final void reset() {
        discardTo(this.totalBytesWritten);
        AllocationNode node = this.readAllocationNode;
        if (node.allocation != null) {
            releaseAllocation((Allocation) node.allocation);
            node.allocation = null;
            node.next = null;
        }
        AllocationNode allocationNode = new AllocationNode(this.allocationLength, 0L);
        this.readAllocationNode = allocationNode;
        this.lastReadAllocationNode = allocationNode;
        this.writeAllocationNode = allocationNode;
        this.totalBytesWritten = 0L;
    }

    /** Reads from the first byte not yet discarded again. */
    public final void rewind() {
        this.lastReadAllocationNode = this.readAllocationNode;
    }

    /** Reads the sample that sampleInfo places into buffer, going on from the last read. */
    public final void readToBuffer(DecoderInputBuffer buffer, SampleInfo sampleInfo) {
        this.lastReadAllocationNode = readSampleData(this.lastReadAllocationNode, buffer, sampleInfo, this.scratch);
    }

    /** Skips the sample that sampleInfo places, going on from the last read. */
    public final void skipSample(SampleInfo sampleInfo) {
        AllocationNode node = this.lastReadAllocationNode;
        long end = sampleInfo.offset + sampleInfo.size;
        while (end >= node.endPosition && node.next != null) {
            node = (AllocationNode) node.next;
        }
        this.lastReadAllocationNode = node;
    }

    /** Counts length bytes as written after preAppend made room for them. */
    public final void postAppend(int length) {
        this.totalBytesWritten += length;
        if (this.totalBytesWritten == this.writeAllocationNode.endPosition) {
            this.writeAllocationNode = (AllocationNode) this.writeAllocationNode.next;
        }
    }

    /**
     * Makes sure the write node has storage and returns how many of length bytes fit before its
     * end. On first use of a node, it takes an allocation from the pool and records it against the
     * allocator's cache key. It also bumps that key's span reference count when a span exists. It
     * then links a new empty successor starting where this node ends, so writing can move straight
     * on.
     */
    public final int preAppend(int length) {
        AllocationNode allocationNode = this.writeAllocationNode;
        if (((Allocation) allocationNode.allocation) == null) {
            Allocator allocator = this.allocator;
            Allocation allocation;
            synchronized (allocator) {
                allocation = ((PoolHolder) allocator.slot).pool.allocate();
                ((HashMap) allocator.primary).put(allocation, (CacheKey) allocator.secondary);
                CacheSpan cacheSpan = (CacheSpan) ((PoolHolder) allocator.slot).spans.get((CacheKey) allocator.secondary);
                if (cacheSpan != null) {
                    synchronized (cacheSpan) {
                        cacheSpan.referenceCount++;
                    }
                }
            }
            long endPosition = this.writeAllocationNode.endPosition;
            int allocationLength = this.allocationLength;
            AllocationNode nextNode = new AllocationNode(allocationLength, endPosition);
            allocationNode.allocation = allocation;
            allocationNode.next = nextNode;
        }
        // E.g. with end 65536, 65000 bytes written and length 1000, this returns 536.
        return Math.min(length, (int) (this.writeAllocationNode.endPosition - this.totalBytesWritten));
    }
}

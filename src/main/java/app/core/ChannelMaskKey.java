// Orders channel masks by how many channels they carry.
package app.core;

import java.util.function.Function;

public final class ChannelMaskKey implements Function<Integer, Integer> {
    @Override
    public Integer apply(Integer channelMask) {
        return Integer.bitCount(channelMask);
    }
}

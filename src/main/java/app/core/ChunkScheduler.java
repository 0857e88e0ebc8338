/*
 * Holds timestamped byte chunks in a priority queue of TimedItem groups and hands them to a
 * TimedCallback once more than maxChunks groups are held, recycling buffers and groups through two
 * free stacks. Data queued with the last group's time joins that group. The second constructor
 * fills the same untyped fields with handlers, a target value and a PlayerHolder2 for post and
 * setTarget, so each instance serves only one of the two roles.
 */
package app.core;

import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.PriorityQueue;

public final class ChunkScheduler {
  public final Object upstream;
  public final Object freeBuffers;
  public int maxChunks;
  public final Object freeChunks;
  public Object chunks;
  public Object lastChunk;

  public void queue(long timeUs, BufferReader data) {
    ArrayDeque<BufferReader> freeBuf = (ArrayDeque<BufferReader>) freeBuffers;
    ArrayDeque<TimedItem> freeSLs = (ArrayDeque<TimedItem>) freeChunks;
    PriorityQueue<TimedItem> sls = (PriorityQueue<TimedItem>) this.chunks;
    // An unset time or a zero limit hands the data straight through
    if (timeUs == -9223372036854775807L || maxChunks == 0) {
      ((TimedCallback) upstream).onTick(timeUs, data);
      return;
    }

    // With a full queue, data timed before the head's timestampMs is not queued but goes upstream
    // at once; with limit 2 and a head time of 10, time 5 passes straight through.
    if (maxChunks != -1 && sls.size() >= maxChunks) {
      TimedItem stalest = sls.peek();
      if (timeUs < stalest.timestampMs) {
        ((TimedCallback) upstream).onTick(timeUs, data);
        return;
      }
    }

    BufferReader buf;
    if (freeBuf.isEmpty()) {
      buf = new BufferReader();
    } else {
      buf = freeBuf.pop();
    }
    buf.reset(data.bytesLeft());
    System.arraycopy(data.data, data.position, buf.data, 0, buf.bytesLeft());

    TimedItem cur = (TimedItem) lastChunk;
    // Consecutive calls with an equal time share one group, so they are later emitted together in
    // arrival order.
    if (cur != null && timeUs == cur.timestampMs) {
      cur.entries.add(buf);
      return;
    }

    if (freeSLs.isEmpty()) {
      cur = new TimedItem();
    } else {
      cur = freeSLs.pop();
    }
    ArrayList buffers = cur.entries;
    StringUtils2.checkArgument(timeUs != -9223372036854775807L);
    StringUtils2.checkState(buffers.isEmpty());
    cur.timestampMs = timeUs;
    buffers.add(buf);
    sls.add(cur);
    lastChunk = cur;

    // Adding a group can exceed the limit by one; with limit 2 and two groups held, queuing 30
    // makes three and trimTo emits the head group.
    if (maxChunks != -1) {
      trimTo(maxChunks);
    }
  }

  public ChunkScheduler(TimedCallback upstream) {
    this.upstream = upstream;
    freeBuffers = new ArrayDeque<BufferReader>();
    freeChunks = new ArrayDeque<TimedItem>();
    chunks = new PriorityQueue<TimedItem>();
    maxChunks = -1;
  }

  /**
   * Polls head groups until at most progress remain, emitting each buffer upstream in order and
   * returning buffers and emptied groups to the free stacks; lastChunk is dropped when a group
   * with its time is polled, so later data starts a fresh group.
   */
  public void trimTo(int progress) {

    PriorityQueue<TimedItem> sls = (PriorityQueue<TimedItem>) this.chunks;
    while (sls.size() > progress) {
      TimedItem sl = sls.poll();
      ArrayList buffers = sl.entries;
      for (int i = 0; i < buffers.size(); ++i) {
        ((TimedCallback) upstream).onTick(sl.timestampMs, (BufferReader) buffers.get(i));
        ((ArrayDeque<BufferReader>) freeBuffers).push((BufferReader) buffers.get(i));
      }
      buffers.clear();
      TimedItem last = (TimedItem) lastChunk;
      if (last != null && last.timestampMs == sl.timestampMs) {
        lastChunk = null;
      }
      ((ArrayDeque<TimedItem>) freeChunks).push(sl);
    }
  }

  public void post(Runnable action) {
    HandlerWrapper handlerWrapper = (HandlerWrapper) upstream;
    if (!(handlerWrapper.handler.getLooper().getThread().isAlive())) {
      return;
    }
    handlerWrapper.post(action);
  }

  public void setMaxChunks(int maxChunks) {
    StringUtils2.checkState(maxChunks >= 0);
    this.maxChunks = maxChunks;
    trimTo(maxChunks);
  }

  public void setTarget(Object target) {
    Object old = this.chunks;
    this.chunks = target;
    // Only a value that differs by equals is forwarded, as message 40 carrying the int to the
    // player's internal handler and then listener event 21.
    if (!old.equals(target)) {
      Player player = ((PlayerHolder2) this.freeChunks).player;
      ((Integer) old).getClass();
      int value = (Integer) target;
      player.verifyApplicationThread();
      HandlerWrapper h = player.internalPlayer.handler;
      h.getClass();
      EventMessage msg = HandlerWrapper.obtainSystemMessage();
      msg.message = h.handler.obtainMessage(40, value, 0);
      msg.sendToTarget();
      player.listeners.sendEvent(21, new ConstantValueAction(value, (byte) 1));
    }
  }

  public ChunkScheduler(Object target, Looper mainLooper, Looper playerLooper1, Clock factory, PlayerHolder2 holder) {
    this.upstream = factory.createHandler(mainLooper, null);
    this.freeBuffers = factory.createHandler(playerLooper1, null);
    this.chunks = target;
    this.lastChunk = target;
    this.freeChunks = holder;
  }
}

/*
 * Drives a sequence of audio processors, passing each stage's output buffer as the next stage's
 * input until no stage consumes input or produces output. The processors list alone defines
 * equality and hashing. queueInput walks processorWrappers and outputBuffers in parallel by index,
 * so those two must stay the same length. Both start empty in the constructor, and with them empty
 * isActive is false and queueInput's loop runs no stage.
 */
package app.core;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Processes input data through a series of audio processors. */
public final class AudioProcessingChain {
  public final ImmutableList<AudioProcessor> processors;
  public final ArrayList<AudioProcessor> processorWrappers;
  public ByteBuffer[] outputBuffers;

  /** Creates a new processing chain for the given list of processors. */
  public AudioProcessingChain(ImmutableList<AudioProcessor> processors) {
    this.processors = processors;
    this.processorWrappers = new ArrayList<>();
    this.outputBuffers = new ByteBuffer[0];
    AudioFormat currentAudioFormat = AudioFormat.NOT_SET;
    inputEnded = false;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof AudioProcessingChain)) {
      return false;
    }
    ImmutableList<AudioProcessor> otherProcessors = ((AudioProcessingChain) other).processors;
    if (processors.size() != otherProcessors.size()) {
      return false;
    }
    for (int i = 0; i < processors.size(); i++) {
      // Processors are compared by reference, not with equals, so two chains are equal only when
      // they hold the very same processor objects in the same order.
      if (processors.get(i) != otherProcessors.get(i)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return processors.hashCode();
  }

  public boolean inputEnded;

  /** Returns true if the chain holds any processors. */
  public boolean isActive() {
    return !processorWrappers.isEmpty();
  }

  /** Returns the index of the last output. */
  public int getLastIndex() {
    // Returns -1 while outputBuffers is empty, so isEnded, which indexes with this value, needs at
    // least one stage.
    return outputBuffers.length - 1;
  }

  /** Returns true if processing is finished. */
  public boolean isEnded() {
    return inputEnded && processorWrappers.get(getLastIndex()).isEnded() && !outputBuffers[getLastIndex()].hasRemaining();
  }

  /**
   * Fully processes the given input buffer.
   *
   * @param inputBuffer The input buffer.
   */
  public void queueInput(ByteBuffer inputBuffer) {
    boolean madeProgress = true;

    // Full passes over all stages repeat until a pass makes no progress. For example, if stage 0
    // takes 512 bytes in one pass, madeProgress is set and another pass runs, so stage 1 can read
    // that output.
    while (madeProgress) {
      madeProgress = false;
      for (int processorIndex = 0; processorIndex <= getLastIndex(); processorIndex++) {
        // Only processors whose previous output has been consumed take more input.
        if (outputBuffers[processorIndex].hasRemaining()) continue;

        AudioProcessor processor = processorWrappers.get(processorIndex);

        if (processor.isEnded()) {
          if (!outputBuffers[processorIndex].hasRemaining() && processorIndex < getLastIndex()) {
            // Pass the end of stream on to the next processor.
            processorWrappers.get(processorIndex + 1).queueEndOfStream();
          }
        }
        else {
          ByteBuffer input;

          // Stage 0 reads the caller's buffer, or EMPTY_BUFFER once that buffer is drained; every
          // later stage reads the previous stage's output buffer.
          if (processorIndex > 0) {
            input = outputBuffers[processorIndex - 1];
          }
          else {
            if (inputBuffer.hasRemaining()) {
              input = inputBuffer;
            } else {
              input = AudioProcessor.EMPTY_BUFFER;
            }
          }

          long beforeRemaining = input.remaining();
          processor.queueInput(input);

          outputBuffers[processorIndex] = processor.getOutput();

          // A stage counts as having made progress when its input shrank or it now holds unread
          // output.
          boolean hasChanged = beforeRemaining - input.remaining() > 0 || outputBuffers[processorIndex].hasRemaining();
          madeProgress |= hasChanged;
        }
      }
    }
  }

}

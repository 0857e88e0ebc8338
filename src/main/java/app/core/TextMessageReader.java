/*
 * Packages an input and an output stream so one WebSocket text message can be read later through
 * ValueProvider; invoke hands both streams to SettingsHelper.readWebSocketText and returns its
 * result.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.OutputStream;

public final class TextMessageReader extends FunctionRef implements ValueProvider {
  public final BufferedInputStream input;

  public final OutputStream output;

  public TextMessageReader(BufferedInputStream input, OutputStream output) {
    super(0, AppInitializer.class, "readTextMessage", "haWebSocket$lambda$70$lambda$69$readTextMessage(Ljava/io/BufferedInputStream;Ljava/io/OutputStream;)Ljava/lang/String;");
    this.input = input;
    this.output = output;
  }

  @Override
  public final Object getValue() { return SettingsHelper.readWebSocketText(this.input, this.output); }
}

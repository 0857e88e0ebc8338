/*
 * Captures a keyboard's state so its key rows can be rebuilt later through the ValueProvider
 * interface; invoke passes every captured value to SearchKeyboard.updateKeys and returns
 * Unit.INSTANCE.
 */
package app.core;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class KeyRowsBuilder extends FunctionRef implements ValueProvider {
  public final MutableInt source;

  public final boolean shifted;

  public final Holder state;

  public final int index;

  public final LinearLayout[] rows;

  public final TextView[] labels;

  public final String[] keys;

  public final Holder pending;

  /**
   * source, state and pending are mutable holders shared with the caller, so updateKeys sees their
   * contents at invoke time, while shifted and index stay fixed from construction.
   */
  public KeyRowsBuilder(MutableInt source, boolean shifted, Holder state, int index, LinearLayout[] rows, TextView[] labels, String[] keys, Holder pending) {
    super(0, AppInitializer.class, "buildKeys", "show$buildKeys(Lkotlin/jvm/internal/Ref$IntRef;ZLkotlin/jvm/internal/Ref$ObjectRef;I[Landroid/widget/LinearLayout;[Landroid/widget/TextView;[Ljava/lang/String;Lkotlin/jvm/internal/Ref$ObjectRef;)V");
    this.source = source;
    this.shifted = shifted;
    this.state = state;
    this.index = index;
    this.rows = rows;
    this.labels = labels;
    this.keys = keys;
    this.pending = pending;
  }

  @Override
  public final Object getValue() { SearchKeyboard.updateKeys(this.source, this.shifted, this.state, this.index, this.rows, this.labels, this.keys, this.pending);
    return Unit.INSTANCE; }
}

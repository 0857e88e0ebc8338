package app.core;

/**
 * Supplies a value: a function of no arguments (Unit.INSTANCE when it has no result). Callers
 * reach getValue under several names; each of them runs getValue.
 */
public interface ValueProvider {
  /** Returns the value. */
  Object getValue();

  default Object invoke() {
    return getValue();
  }

  default Object get() {
    return getValue();
  }

  default Object execute() {
    return getValue();
  }

  default Object run() {
    return getValue();
  }

  default Object call() {
    return getValue();
  }

  default Object load() {
    return getValue();
  }

  default Object provide() {
    return getValue();
  }

  default Object runAction() {
    return getValue();
  }

  default Object perform() {
    return getValue();
  }

  default Object build() {
    return getValue();
  }

  default Object complete() {
    return getValue();
  }

  default Object onComplete() {
    return getValue();
  }

  default Object onChanged() {
    return getValue();
  }

  default Object release() {
    return getValue();
  }

  default Object handleLongPress() {
    return getValue();
  }

  default Object apply() {
    return getValue();
  }
}

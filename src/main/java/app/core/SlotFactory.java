package app.core;

/**
 * Фабрика {@link ImmutableArrayList} по индексу, параметрам и массиву значений.
 */
public interface SlotFactory { ImmutableArrayList create(int index, Options options, int[] values); }

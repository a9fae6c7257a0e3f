package app.notify;

/**
 * Named by MainActivity's itemStates field, which nothing reads or writes.
 */
public class ItemState {
}

package app.groups;

/**
 * The row long-click handler GroupViewHolder.bind takes. The holder checks only that one is given;
 * it attaches its own listener and never calls the handler, so the type declares no method.
 */
public interface LongClickHandler {
}

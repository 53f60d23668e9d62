package worker;

/** A unit of work that a {@link TaskHolder} wraps. */
public interface Task {
}

/*
 * Holds one Task, fixed at construction in a final field.
 */
package worker;

public final class TaskHolder {
    public final Task wrapped;

    public TaskHolder(Task wrapped) {
        this.wrapped = wrapped;
    }
}

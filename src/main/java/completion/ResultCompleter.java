package completion;

/** Receives the outcome of an asynchronous job; the caller implements it. */
public interface ResultCompleter {
    void complete(Object result);

    void fail(Exception error);
}

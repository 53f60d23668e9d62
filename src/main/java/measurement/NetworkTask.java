package measurement;

/** A network request, with the callback that its outcome goes to. */
public final class NetworkTask {
    public final NetworkCallback callback;

    public NetworkTask(NetworkCallback callback) {
        this.callback = callback;
    }
}

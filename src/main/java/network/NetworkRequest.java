package network;

/** The network capabilities and transports a work item requires. */
public final class NetworkRequest {
    public final int[] capabilities;
    public final int[] transports;

    public NetworkRequest(int[] capabilities, int[] transports) {
        this.capabilities = capabilities;
        this.transports = transports;
    }
}

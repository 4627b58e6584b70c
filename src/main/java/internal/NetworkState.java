package internal;

/** Whether the network callback is currently registered with ConnectivityManager. */
public final class NetworkState {
    public volatile boolean registered;
}

package net;

import android.net.ConnectivityManager;

/** The callback the network constraint registers with ConnectivityManager. */
public class NetworkCallbackAdapter extends ConnectivityManager.NetworkCallback {
}

/*
 * Connects a datagram socket to a fixed address and port on a background thread, then passes true
 * or false to the callback on the UI thread.
 */
package jp.zalsano.telloaltsetter;

import android.os.AsyncTask;

import com.koushikdutta.async.AsyncDatagramSocket;

import java.io.IOException;
import java.net.InetSocketAddress;

public class AsyncConnectTask extends AsyncTask<AsyncDatagramSocket, Void, Boolean> {
    private MainActivity _activity;
    private String _address = "";
    private int _port = 0;

    private AsyncCallback _asyncCallback = null;

    public AsyncConnectTask(MainActivity activity, String address, int port, AsyncCallback asyncCallback) {
        this._activity = activity;
        this._address = address;
        this._port = port;
        this._asyncCallback = asyncCallback;
    }

    @Override
    protected Boolean doInBackground(AsyncDatagramSocket... asyncDatagramSocket) {
        Boolean result = false;
        try {
            // Callers must pass at least one socket to execute, and only the first one is
            // connected.
            asyncDatagramSocket[0].connect(new InetSocketAddress(this._address, this._port));
            result = true;
        } catch (IOException e) {
            // connection failure is reported as false
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The result goes to the callback supplied at construction, which must be non-null.
        this._asyncCallback.onPostExecute(result);
    }
}

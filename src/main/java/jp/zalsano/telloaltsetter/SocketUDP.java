/*
 * Wraps one DatagramSocket that talks to a single peer. The constructor opens the local socket,
 * connect() fixes the peer, receive() starts a thread that hands each datagram to the callback,
 * and close() ends that thread. If the socket cannot be created, _client stays null, every method
 * returns at once and send returns false.
 */
package jp.zalsano.telloaltsetter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class SocketUDP {

    private static final String TAG = "SocketUDP";

    private String _address;
    private int _port;

    private IReceiveCallBack _receiveCallback = null;

    /**
     * Null when the constructor's socket creation failed.
     */
    private DatagramSocket _client = null;

    public SocketUDP(String address, int port, IReceiveCallBack callback){
        _address = address;
        _port = port;
        _receiveCallback = callback;

        try {
            _client = new DatagramSocket();
        } catch (SocketException e) {
            _client = null;
        }
    }


    /**
     * UDP connect sends no data; it sets the default peer used by send and limits reception to
     * that peer. A failure is only printed, and the socket then stays unconnected.
     */
    public void connect(){

        if(_client == null) return;

        InetSocketAddress socketAddress = new InetSocketAddress(_address, _port);

        try {
            _client.connect(socketAddress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close(){
        if( _client != null)
            _client.close();
    }

    /**
     * Each call starts a new thread. One 256-byte buffer is reused for every datagram, so longer
     * datagrams are cut short and the callback must finish with the data before returning. An
     * IOException while the socket is open just restarts the loop; only close() ends it.
     */
    public void receive(){
        if( _client != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] receiver = new byte[256];

                    while(true) {
                        try {
                            while(true) {
                                DatagramPacket packet = new DatagramPacket(receiver, receiver.length);
                                _client.receive(packet);
                                if( _receiveCallback != null)
                                    _receiveCallback.receiveCallback(packet);
                            }
                        } catch (IOException e) {
                            //ソケットが閉じられたら受信を終了
                            if (_client.isClosed()) return;
                        }
                    }
                }
            }).start();
        }
    }



    /**
     * Needs connect() first: the packet has no address and relies on the connected peer, so
     * before it this returns false.
     */
    public boolean send(byte[] message) {
        if( _client == null || !_client.isConnected()) return false;

        DatagramPacket packet = null;
        try {
            packet = new DatagramPacket(message, message.length);
            _client.send(packet);
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Called on the receive thread, not the UI thread, once for each datagram received.
     */
    interface IReceiveCallBack{
        void receiveCallback(DatagramPacket packet);
    }
}

/*
 * Lets the user read and set a drone's altitude limit over UDP, with a seek bar, a set button and
 * a metres/feet unit spinner. onResume builds a SocketUDP to the Tello address, and a background
 * thread connects it, starts its receive loop and sends a connect request; onPause closes it
 * again. Incoming datagrams reach receiveCallback on the receive thread. A connect ack asks for
 * the current limit and enables the controls, and an altitude-limit reply updates the labels and
 * the seek bar. The seek bar stores metres minus one, and the unit saved in Setting decides how
 * every altitude label is formatted.
 */
package jp.zalsano.telloaltsetter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.koushikdutta.async.AsyncDatagramSocket;

import java.net.DatagramPacket;

public class MainActivity extends AppCompatActivity implements SocketUDP.IReceiveCallBack {

    /**
     * Preference key for the spinner position, stored as is: 0 is metres and 1 is feet, in the
     * same order as the spinner's items.
     */
    public static String SETTING_KEY_UNIT = "SETTING_KEY_UNIT";
    public static int SETTING_UNIT_METER = 0;
    public static int SETTING_UNIT_IMPERIAL = 1;


    private AsyncDatagramSocket _commandServer = null;
    private AsyncDatagramSocket _videoServer = null;
    private AsyncDatagramSocket _messageServer = null;
    private FirebaseAnalytics _firebaseAnalytics = null;
    /**
     * UDP link to the drone. It is null while paused or when there is no network, and sendTello
     * then returns false.
     */
    private SocketUDP _client = null;

    /**
     * Set to true when the connect ack arrives and reset to false on pause.
     */
    private boolean _isConnect = false;
    /**
     * Set just before a set-altitude send so that the next altitude-limit reply shows a success
     * dialog and clears it. Replies to plain queries, such as the one sent after connecting, show
     * nothing.
     */
    private boolean _isSettingAlt = false;

    private Setting _mySetting = null;

    Tello myTello = new Tello();


    @Override
    public void onPause() {
        super.onPause();
        if (_client != null) {
            _client.close();
            _client = null;
        }
        _isConnect = false;
    }


    @Override
    public void onResume() {
        // Every resume puts the screen back in the disconnected state; the controls stay disabled
        // until receiveCallback handles a connect ack.
        super.onResume();

        SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekBarHeight);
        Button buttonSetValue = (Button) findViewById(R.id.buttonSetValue);
        TextView labelPleaseConnect = (TextView) findViewById(R.id.labelPleaseConnect);
        // The current-altitude label stays hidden until the first altitude-limit reply, which
        // makes it visible in setCurrentAltLabel.
        findViewById(R.id.labelCarrentAlt).setAlpha(0f);

        seekBarHeight.setEnabled(false); //シークバー操作禁止
        buttonSetValue.setEnabled(false); //設定ボタン操作禁止
        labelPleaseConnect.setAlpha(1f); //接続してください...を表示

        if( !General.isConnectNetWork(getApplicationContext())){
            UIUtility.showErrorAlertMsg(MainActivity.this, getString(R.string.not_net), null);
            _client = null;
        }else{
            _client = new SocketUDP(Tello.TELLO_ADDRESS, Tello.TELLO_PORT_SEND, this);
            if (_client != null) {
                // The thread keeps its own reference, since onPause may null _client before it runs.
                final SocketUDP client = _client;
                // connect must run before the connect request, because SocketUDP.send returns
                // false on an unconnected socket.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //ネットワークへの接続＋udp送信はnetwork thread内で実行する必要あり
                        client.connect();
                        client.receive();
                        sendTello(TelloPacket.createConnectReqPacket());
                    }
                }).start();
            }else{
                UIUtility.showMsg(MainActivity.this, R.string.error, getString(R.string.not_net), null);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setTitle(R.string.app_name);

        _firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        _mySetting = new Setting(this.getApplicationContext(), "jp.zalsano.telloaltsetter");


        SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekBarHeight);
        seekBarHeight.setProgress(0);
        // Progress runs from 0 to 29 and is shown as progress+1, so the selectable altitudes are 1
        // to 30 m; for example, progress 19 means 20 m.
        seekBarHeight.setMax(29);

        seekBarHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //　つまみがドラッグされると呼ばれる
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress to metres before formatting; progress 0 shows "1 m", or "3.3
                // ft" in feet.
                setSeekAltLabel(progress+1);

            }

            //　つまみがタッチされた時に呼ばれる
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            //　つまみがリリースされた時に呼ばれる
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // getInteger returns -1 when the key is absent; that, like any value above 1, is reset to
        // meters so that the spinner and getFeetString agree.
        int unit = _mySetting.getInteger(SETTING_KEY_UNIT);
        if( unit < SETTING_UNIT_METER || unit > SETTING_UNIT_IMPERIAL){
            unit = SETTING_UNIT_METER;
            _mySetting.setInteger(null, SETTING_KEY_UNIT, unit, true);
        }
        Spinner spinnerUnit = (Spinner) findViewById(R.id.spinnerUnit);
        // Items are added as metres then feet, matching SETTING_UNIT_METER and
        // SETTING_UNIT_IMPERIAL, so the selected position can be stored directly as the unit.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(getString(R.string.unit_meter), getString(R.string.unit_feet));
        spinnerUnit.setAdapter(adapter);
        spinnerUnit.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinnerUnit.setSelection(unit);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




    //ボタンが押された
    public void onClickSendButton(View v){

        // Reads the same progress+1 mapping that the label uses.
        final int alt = ((SeekBar) findViewById(R.id.seekBarHeight)).getProgress()+1;

        // 20 m or more asks for confirmation first. The warning text shows 20 m in the current
        // unit, "20 m" or "65.6 ft" (20 × 3.2808 = 65.616). Choosing No sends nothing.
        if( alt >= 20){
            UIUtility.showYesNoDialog(MainActivity.this, getString(R.string.confirm),
                    String.format(getString(R.string.not_recommend), getFeetString(20)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is raised before sending so that the reply to the query
                            // that follows triggers the success dialog.
                            _isSettingAlt = true;
                            sendTello(TelloPacket.createSetAltitudePacket(alt));
                            // The same altitude-limit request that receiveCallback sends after
                            // connecting; its reply carries the value now set on the drone.
                            sendTello(TelloPacket.build11Packet((short)72, Tello.TELLO_CMD_ALT_LIMIT));

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No ボタンが押されたときは何もしない
                        }
                    });
        }else
        {
            _isSettingAlt = true;
            sendTello(TelloPacket.createSetAltitudePacket(alt));
            sendTello(TelloPacket.build11Packet((short)72, Tello.TELLO_CMD_ALT_LIMIT));
        }

    }

    //ボタンが押された
    public void onClickConnectButton(View v){
        sendTello(TelloPacket.createConnectReqPacket());
    }


    //ボタンが押された
    public void onClickTakeoff(View v){
        sendTello(TelloPacket.takeOffPacket);
    }


    //ボタンが押された
    public void onClickLand(View v){
        sendTello(TelloPacket.landPacket);
    }



    /**
     * Returns false when there is no client. Otherwise it returns SocketUDP.send's result, which
     * is also false before connect() or when the send throws.
     */
    public boolean sendTello(byte[] packet){
        if( _client == null) return false;

        return _client.send(packet);
    }


    @Override
    public void receiveCallback(DatagramPacket receivedPacket) {

        if (receivedPacket == null) return;

        // Anything shorter than 11 bytes is dropped before any parsing or comparison.
        if( receivedPacket.getLength() < 11 ) return;

        // Datagrams whose first byte is not 99 go to parsePacket as command replies; the rest are
        // checked against the connect ack.
        if( receivedPacket.getData()[0] != 99){

            TelloPacket packet = TelloPacket.parsePacket(receivedPacket.getData());
            if (packet == null) return;
            proccessCommandPacket(packet);
            return;
        }

        byte[] connectACKPacket = TelloPacket.createConnectAckPacket();

        // Only the ack's own length is compared, so any trailing bytes in the datagram do not
        // matter.
        if(TelloPacket.compareByteArray(receivedPacket.getData(), connectACKPacket, connectACKPacket.length)){ //接続要求に対するackパケットの場合

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtility.toast(getApplicationContext(), getString(R.string.SuccessConnect));

                }
            });

            _isConnect = true;

            // The controls are enabled only if the altitude query could be sent; otherwise the
            // user just sees the FaultGetAlt toast.
            if( ! sendTello(TelloPacket.build11Packet((short)72, Tello.TELLO_CMD_ALT_LIMIT))){
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtility.toast(getApplicationContext(), getString(R.string.FaultGetAlt));

                    }
                });

            }else{

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekBarHeight);
                        Button buttonSetValue = (Button) findViewById(R.id.buttonSetValue);
                        TextView labelPleaseConnect = (TextView) findViewById(R.id.labelPleaseConnect);
                        labelPleaseConnect.setAlpha(0f);

                        seekBarHeight.setEnabled(true); //シークバー操作許可
                        buttonSetValue.setEnabled(true); //設定ボタン操作許可
                    }
                });

            }

        }
    }


    /**
     * Handles only altitude-limit replies. It decodes the limit from data bytes 1 and 2 as
     * little-endian, in metres, and passes any other command ID without action.
     */
    public void proccessCommandPacket(final TelloPacket packet){
        if (packet == null) return;

        if( packet._commandID == Tello.TELLO_CMD_ALT_LIMIT ){ //高度制限の返信
            int alt = TelloPacket.LittleEndianToInt(packet._data[1],packet._data[2]);

            setCurrentAltLabel(alt);
            SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekBarHeight);
            // Progress is alt-1 to keep the seek bar's +1 mapping; a reply of 30 m sets progress
            // 29, and the change listener then refreshes the set label.
            seekBarHeight.setProgress(alt - 1);

            if(_isSettingAlt){
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtility.showMsg(MainActivity.this, R.string.confirm, getString(R.string.Succeeded), null);
                    }
                });
                // Cleared once the dialog is posted, so later replies do not show it again.
                _isSettingAlt = false;
            }
        }

    }


    //スピナー処理
    public class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView parent, View view, int pos, long id) {
            _mySetting.setInteger(null, SETTING_KEY_UNIT, pos, true);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            //何もしない
        }
    }


    /**
     * Posted to the UI thread, so it can be called from any thread.
     */
    public void setSeekAltLabel(final int alt){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView label = (TextView) findViewById(R.id.labelSetAlt);
                label.setText(getFeetString(alt));

            }
        });
    }

    /**
     * Fills the CurrentAltFormat template with the formatted altitude and makes the label visible.
     */
    public void setCurrentAltLabel(final int alt){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView label = (TextView) findViewById(R.id.labelCarrentAlt);
                label.setText(String.format(getString(R.string.CurrentAltFormat), getFeetString(alt)));

                label.setAlpha(1f);
            }
        });

    }



    /**
     * Takes metres. Only unit 0 prints whole metres ("%d m"); any other stored value, including
     * -1, converts at 3.2808 ft per metre with one decimal, so 30 m gives "98.4 ft".
     */
    public String getFeetString(int meterAlt){
        int unit = _mySetting.getInteger(SETTING_KEY_UNIT);
        if( unit == SETTING_UNIT_METER){
            return String.format("%d m", meterAlt);
        }else{ //ft
            return String.format("%.1f ft", meterAlt * 3.2808);
        }
    }


}

/*
 * Collects, as public static fields, the port numbers, host address string and numeric command and
 * option codes named for a Tello drone, plus one helper that narrows a short array into a byte
 * array. The class keeps no state beyond these fields, and no code here sends or reads anything
 * itself.
 */
package jp.zalsano.telloaltsetter;

public class Tello {
    public static int TELLO_PORT_SEND = 8889;
    public static int TELLO_PORT_VIDEO = 6037;
    public static int TELLO_CMD_CONN = 0x01;
    public static int TELLO_CMD_CONN_ACK = 0x02;

    public static int TELLO_CMD_SSID = 0x11;
    public static int TELLO_CMD_SSID_PASS = 0x13;
    public static int TELLO_CMD_SET_SSID = 0x12;
    public static int TELLO_CMD_SET_SSID_PASS = 0x14;
    public static int TELLO_CMD_REGION = 0x15;
    public static int TELLO_CMD_SET_REGION = 0x16;

    public static int TELLO_CMD_WIFI_SIGNAL = 0x1a;

    public static int TELLO_CMD_SET_DYN_ADJ_RATE = 0x21;
    public static int TELLO_CMD_SET_EIS = 0x24;
    public static int TELLO_CMD_REQ_VIDEO_SPS_PPS = 0x25;
    public static int TELLO_CMD_VIDEO_BIT_RATE = 0x28;
    public static int TELLO_CMD_SET_VIDEO_BIT_RATE = 0x20;

    public static int TELLO_CMD_LIGHT_STRENGTH = 0x35;

    public static int TELLO_CMD_SET_JPEG_QUALITY = 0x37;
    public static int TELLO_CMD_TAKE_PICTURE = 0x30;
    public static int TELLO_CMD_START_RECORDING = 0x32;

    public static int TELLO_CMD_SET_EV = 0x34;
    public static int TELLO_CMD_SWITCH_PICTURE_VIDEO = 0x31;

    public static int TELLO_CMD_ERROR1 = 0x43;
    public static int TELLO_CMD_ERROR2 = 0x44;

    public static int TELLO_CMD_VERSION_STRING = 0x45;
    public static int TELLO_CMD_DATE_TIME = 0x46;
    public static int TELLO_CMD_ACTIVATION_TIME = 0x47;
    public static int TELLO_CMD_LOADER_VERSION = 0x49;

    public static int TELLO_CMD_LANDING = 0x55;
    public static int TELLO_CMD_FLIP = 0x5c;
    public static int TELLO_CMD_THROW_FLY = 0x5d;
    public static int TELLO_CMD_PALM_LANDING = 0x5e;
    public static int TELLO_CMD_TAKEOFF = 0x54;
    public static int TELLO_CMD_STICK = 0x50;
    public static int TELLO_CMD_HANDLE_IMU_ANGLE = 0x5a;
    public static int TELLO_CMD_SET_ALT_LIMIT = 0x58;
    public static int TELLO_CMD_STATUS = 0x56;
    public static int TELLO_CMD_SMART_VIDEO_START = 0x80;
    public static int TELLO_CMD_SMART_VIDEO_STATUS = 0x81;
    /**
     * TELLO_SMART_VIDEO_START and TELLO_SMART_VIDEO_360 share the value 0x01, so comparing a raw
     * value against these constants cannot tell which of the two was meant.
     */
    public static int TELLO_SMART_VIDEO_START      = 0x01;
    public static int TELLO_SMART_VIDEO_STOP = 0x00;
    public static int TELLO_SMART_VIDEO_360        = 0x01;
    public static int TELLO_SMART_VIDEO_CIRCLE     = 0x02;
    public static int TELLO_SMART_VIDEO_UP_OUT     = 0x03;
    /**
     * Several codes from here on, such as 0x1055, are above 0xff and cannot be held in one byte;
     * passed through shortArrayToByteArray they would keep only their low 8 bits.
     */
    public static int TELLO_CMD_SET_LOW_BATTERY_THRESHOLD = 0x1055;
    public static int TELLO_CMD_FILE_SIZE = 0x0062;
    public static int TELLO_CMD_FILE_DATA = 0x0063;
    public static int TELLO_CMD_FILE_COMPLETE = 0x0064;
    public static int TELLO_CMD_LOG_HEADER_WRITE = 0x1050;
    public static int TELLO_CMD_LOG_DATA_WRITE = 0x1051;
    public static int TELLO_CMD_LOG_CONFIGURATION = 0x1052;
    public static int TELLO_CMD_BOUNCE = 0x1053;
    public static int TELLO_CMD_PLANE_CALIBRATION = 0x1054;
    public static int TELLO_CMD_LOW_BATT_THRESHOLD = 0x1057;
    public static int TELLO_CMD_ALT_LIMIT = 0x1056;
    public static int TELLO_CMD_SET_ATTITUDE_ANGLE = 0x1058;
    public static int TELLO_CMD_ATT_ANGLE = 0x1059;
    public static String TELLO_ADDRESS = "192.168.10.1";

    /**
     * Copies element by element with a narrowing cast that keeps only the low 8 bits of each
     * short, so 0x00cc becomes the byte -52 and 0x01ff becomes -1. The result has the same length
     * as the input, an empty array gives an empty array, and a null array throws
     * NullPointerException on the length read.
     */
    public static byte[] shortArrayToByteArray(short[] shortArray) {
        byte[] bytes = new byte[shortArray.length];
        for (int inx = 0; inx < shortArray.length; inx++) {
            bytes[inx] = (byte) shortArray[inx];
        }
        return bytes;
    }
}

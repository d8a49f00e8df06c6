/*
 * Holds the broker address, the credentials and the topic parts used by MQTTClient, building full
 * topics by appending the current area or user id to fixed prefixes. Static helpers store small
 * values as text files in the external storage root and read them back, giving an empty string
 * when a file is missing. getIMEI reads the device id by reflection and falls back to the stored
 * copy. getAPNType maps the active network to an int code that MQTTClient uses to decide whether
 * to connect, and hasApp scans the installed packages.
 */
package com.pelsavik.rtc.mqtt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class MQTTentity {

    /**
     * Root folder for every setFile and getFile text file, resolved once when the class loads.
     */
    public static final String filePath = Environment.getExternalStorageDirectory().getPath();
    public static final String AD_PACKAGE = "com.iot456.advertising";
    public static final String FACE_PACKAGE = "com.iot456.face";

    private String host = System.getProperty("rtc.mqtt.host", "tcp://mqtt.example:1883");//可由 rtc.mqtt.host 设置
    private String userName = "YOUR_INSTANCE_ID/relay";
    private String passWord = "YOUR_MQTT_PASSWORD";
    /**
     * Replaced by a saved area when MQTTClient starts, and by each area send in
     * MQTTClient.publish.
     */
    private String areaTopic = "changsha_user";//域
    /**
     * Replaced by the stored login in MQTTClient.initConfig; getSubTopic appends it.
     */
    private String userTopic = "00000000000";//用户id

    /**
     * subTopic and userRTCTopic share a prefix: a device listens on the prefix plus its own id and
     * sends to the prefix plus the peer's id.
     */
    private String subTopic = "device/topic_server/user_rtc/";//接收消息 + user
    private String mjRTCTopic = "device/relay/mjrtc/";//发送到area，变动域前缀
    private String userRTCTopic = "device/topic_server/user_rtc/";//发送到user，后面加userid
    private String heartTopic = "device/topic_server/changsha_user/heartbit";//心跳


    public MQTTentity() {

    }

    /**
     * The area, the user id and the remaining topics keep their defaults.
     */
    public MQTTentity(String host, String userName, String passWord, String mjRTCTopic) {
        this.host = host;
        this.userName = userName;
        this.passWord = passWord;
        this.mjRTCTopic = mjRTCTopic;
    }

    public String getUserRTCTopic() {
        return userRTCTopic;
    }

    public String getAreaTopic() {
        return areaTopic;
    }

    public void setAreaTopic(String areaTopic) {
        this.areaTopic = areaTopic;
    }

    public String getUserTopic() {
        return userTopic;
    }

    public void setUserTopic(String userTopic) {
        this.userTopic = userTopic;
    }

    /**
     * E.g. user topic "1001" gives device/topic_server/user_rtc/1001.
     */
    public String getSubTopic() {
        return subTopic + userTopic;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    /**
     * E.g. area "zoneA" gives device/relay/mjrtc/zoneA; the default area gives
     * device/relay/mjrtc/changsha_user.
     */
    public String getMjRTCTopic() {
        return mjRTCTopic + areaTopic;
    }

    public void setMjRTCTopic(String mjRTCTopic) {
        this.mjRTCTopic = mjRTCTopic;
    }

    public String getHeartTopic() {
        return heartTopic;
    }

    /**
     * 保存Imei
     *
     * @param imei
     */
    private static void setFileImei(String imei) {
        setFile(imei, "imei.txt");
    }

    /**
     * 获取mei
     *
     * @return
     */
    private static String getFileImei() {
        return getFile("imei.txt");
    }

    /**
     * 将登录的域或切换的域保存到sdcard中
     *
     * @param area
     */
    public static void setFileArea(String area) {
        setFile(area, "areaTopic.txt");
    }

    /**
     * Returns an empty string when no area was saved.
     */
    public static String getFileArea() {
        return getFile("areaTopic.txt");
    }

    /**
     * 开锁时间
     *
     * @param time
     */
    public static void setFileOpentime(String time) {
        setFile(time, "openTime.txt");
    }

    public static String getFileOpentime() {
        return getFile("openTime.txt");
    }

    /**
     * 重启标志
     *
     * @param val
     */
    public static void setFileReboot(String val) {
        setFile(val, "reboot.txt");
    }

    public static String getFileReboot() {
        return getFile("reboot.txt");
    }


    /**
     * 获取Imei号
     *
     * @return
     */
    public static String getIMEI(Context mContext, int slotId) {
        String imei = "";

        try {
            //这里是利用了反射去实现的
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clazz = tm.getClass();
            // getImei(int) is looked up by reflection; if the method is missing or the call
            // throws, the catch returns the stored value instead.
            Method getImeiMethod = clazz.getMethod("getImei", int.class);


            imei = (String) getImeiMethod.invoke(tm, slotId);

            // A non-empty id is saved for later fallbacks; a null or empty result reads the saved
            // one, which may itself be empty.
            if (imei != null && !imei.isEmpty()) {
                setFileImei(imei);
            } else {
                imei = getFileImei();
            }

        } catch (Exception e) {
            return getFileImei();
        }
        return imei;
    }


    /**
     * 保存文件到Sdcard
     *
     * @param fileName
     */
    private static void setFile(String content, String fileName) {
        try {
            File file = new File(filePath, fileName);
            // A missing file is created; an existing one is deleted and rewritten, except imei.txt
            // when it already holds the same value.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                if (fileName.equals("imei.txt") && isSameImei(content)) {
                    return;
                }

                file.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Bytes use the platform default charset; errors are printed, so callers never
                // learn that a write failed.
                fos.write(content.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 以字符串形式读取文件内容
     *
     * @param fileName 文件名称
     * @return 读取内容字符串
     */
    private static String getFile(String fileName) {
        StringBuilder result = new StringBuilder();//存储文件结果
        File file = new File(filePath, fileName);//文件路径
        // A directory or a name not ending in "txt" gives an empty string; every caller here
        // passes a .txt name.
        if (file.isDirectory() || !file.getName().endsWith("txt"))//判断是否为文件
        {
            return result.toString().trim();
        }
        try (InputStream is = new FileInputStream(file)) {//输入流
            InputStreamReader isReader = new InputStreamReader(is);//输入读取器
            BufferedReader bufReader = new BufferedReader(isReader);//缓存读取器
            String line = "";
            // readLine drops line breaks and lines are joined directly, so "a\nb" reads back as
            // "ab"; the result is then trimmed.
            while ((line = bufReader.readLine()) != null) {//循环读取文件内容
                result.append(line);
            }
        } catch (FileNotFoundException e) {
            // A missing file is logged and yields an empty string.
            Log.d("TestFile", fileName + " doesn't not exist.");
        } catch (IOException e) {
            Log.d(fileName, e.getMessage());
        }

        return result.toString().trim();//去掉首位的空格
    }


    /**
     * 是否同一mei
     *
     * @param imei
     * @return
     */
    private static boolean isSameImei(String imei) {
        // Reads imei.txt from disk again on every call.
        return getFileImei().equals(imei);
    }

    /**
     * 删除文件
     *
     * @param fileName
     */
    public static void delFile(String fileName) {
        File file = new File(filePath, fileName);
        // The result is ignored, so a missing file is not reported.
        file.delete();
    }

    /**
     * 判断网络类型
     * @param context
     * @return
     */
    public static int getAPNType(Context context) {
        // Codes: 0 for no active network or an unlisted type, 1 for Wi-Fi, 2 for UMTS mobile when
        // not roaming, 3 for any other mobile, 10 for Ethernet; e.g. LTE gives 3, and roaming UMTS
        // also gives 3.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network returns 0, which MQTTClient treats as offline.
        NetworkInfo networkInfo = (connMgr != null) ? connMgr.getActiveNetworkInfo() : null;
        if (null == networkInfo) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            Log.i("nSubType", String.valueOf(nSubType));
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            netType = nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    && !mTelephony.isNetworkRoaming() ? 2 : 3;
        } else if (nType == ConnectivityManager.TYPE_ETHERNET) {
            netType = 10;
        }
        return netType;
    }

    /**
     * 查看手机是否安装某app
     *
     * @param context     上下文
     * @param packageName 包名
     * @return
     */
    public static boolean hasApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // Linear scan of all installed packages; packageName must not be null, since equals is
        // called on it.
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        for (PackageInfo info : infos) {
            if (packageName.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MQTTentity{" +
                "host='" + host + '\'' +
                ", userName='" + userName + '\'' +
                ", passWord='" + passWord + '\'' +
                ", mjRTCTopic='" + mjRTCTopic + '\'' +
                '}';
    }
}

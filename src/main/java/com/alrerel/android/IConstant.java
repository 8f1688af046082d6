/*
 * Gathers constants that implementors inherit: characters, charsets, JSON keys and date formats.
 * It also holds two helpers. Network sorts connectivity into none, wifi or mobile, and keeps a
 * startup snapshot in $STATE. Assembly reads this app's package info through $CONTEXT, so it needs
 * Application.onCreate to have run first.
 */
package com.alrerel.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * <p>根据Java常量命名规范，在public static final修饰下，除字符串常量以外的常量均应采用英文单词或单词缩写大写命名</p>
 * <p>字符串的命名一般不推荐大写，但是可以采用$开头的方式定义字符串静态常量</p>
 * <p>知识点:任何在接口中定义的变量都是public static final</p>
 */
public interface IConstant extends IAware {

    /**
     * 字符常量
     */
    interface Character {
        /**
         * '.'
         */
        char DOT = '.';
        /**
         * '-'
         */
        char RANGE = '-';
        /**
         * '$'
         */
        char $ = '$';
        char NEWLINE = '\n';
        /**
         * '('
         */
        char LEFT_PARENTHESIS = '(';
        /**
         * ')'
         */
        char RIGHT_PARENTHESIS = ')';
        /**
         * '['
         */
        char LEFT_BRACKETS = '[';
        /**
         * ']'
         */
        char RIGHT_BRACKETS = ']';
        /**
         * '{'
         */
        char LEFT_BRACES = '{';
        /**
         * '}'
         */
        char RIGHT_BRACES = '}';
        char PRECENT = '%';
        /**
         * '#'
         */
        char SIGN = '#';
        /**
         * '/'   '\'
         */
        char SEPARATOR = File.separatorChar;
        /**
         * ':'  ';'
         */
        char PATH_SEPARATOR = File.pathSeparatorChar;
    }

    /**
     * 字符编码
     */
    interface Charset{
        /**
         * "utf-8"
         */
        String UTF_8 = "utf-8";
        /**
         * "unicode"
         */
        String UNICODE = "unicode";
        String GBK = "gbk";
        /**
         *  "utf-16be"
         */
        String UTF_16BE = "utf-16be";
        /**
         *  "utf-16le"
         */
        String UTF_16LE = "utf-16le";
        /**
         * 带BOM的文件格式
         */
        byte[] UTF_8_BOM = new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
    }

    /**
     * 常用字符串
     */
    String $EMPTY = "";

    /**
     * 域名常量
     */
    String $DOMAIN = "";

    /**
     * One instance shared by every user. SimpleDateFormat keeps mutable state, so use from several
     * threads at once needs outside locking.
     */
    SimpleDateFormat DATE_FORMAT_SIMPLE = new SimpleDateFormat("yyyy-MM-dd");

    SimpleDateFormat DATE_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * JSON格式数据常量
     */
    String $STATUS = "status";
    /**
     * Together with $STATUS, this names the path result.status that Jackson2MessageAdapter reads
     * the message status from.
     */
    String $RESULT = "result";

    final class Network {

        public static final int NETWORK_STATE_NONE = 0;
        public static final int NETWORK_STATE_WIFI = 1;
        public static final int NETWORK_STATE_MOBILE = 2;
        /**
         * Set once by init at startup. Later calls to getNetworkState do not update it.
         */
        public static int $STATE = NETWORK_STATE_NONE;

        /**
         * Wifi is checked first and wins, and CONNECTING counts as well as CONNECTED. For example,
         * wifi connecting with mobile connected gives 1, not 2.
         */
        public static int getNetworkState(Context context) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null on devices without wifi or mobile, which counts as no state.
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return NETWORK_STATE_WIFI;
            } else {
                NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    return NETWORK_STATE_MOBILE;
                }
            }
            return NETWORK_STATE_NONE;
        }

        /**
         * Package-private, and called from Application.onCreate.
         */
        static void init(Context context) {
            $STATE = getNetworkState(context);
        }

        public static boolean isNetworkAvailable(Context context) {
            // Needs both the INTERNET permission and a network state other than 0. The permission
            // is checked first, so the network is only queried when it is granted.
            return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.INTERNET") && getNetworkState(context) != NETWORK_STATE_NONE;
        }
    }

    final static class Assembly {

        public final static PackageManager manager() {
            // Each call reads $CONTEXT, which is null until Application.onCreate sets it.
            return $CONTEXT.getPackageManager();
        }

        public final static PackageInfo packageInfo() {
            // Stays null when the package name lookup throws. The getters below use the result
            // directly.
            PackageInfo packageInfo = null;
            try {
                packageInfo = manager().getPackageInfo($CONTEXT.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return packageInfo;
        }

        public final static String versionName() {
            return packageInfo().versionName;
        }

        public final static int versionCode() {
            return packageInfo().versionCode;
        }

        public final static String packageName() {
            return packageInfo().packageName;
        }

        public final static String versionFull() {
            // Looks up the package info twice. Version name 1.2 with code 5 gives 1.2.5.
            return packageInfo().versionName + "." + packageInfo().versionCode;
        }

        public final static String format() {
            // The escaped regex replaces only literal dots. Name 1.2.3 with code 7 gives 1-2-3-7.
            return versionName().replaceAll("\\.", "-") + "-" + versionCode();
        }
    }

}

/*
 * Diagnostics store shared across the process: a static concurrent map from eError code strings to
 * one message each, filled by SDK callers and read back whole through getErrorMap or
 * getErrorMsgAll. addError keeps the first message recorded for a code, while addTime keeps
 * appending to the ERROR_TIMEALL entry. clearError empties everything, and SCInterface calls it at
 * the start of initialisation and of token generation. The int constants are return codes for
 * public methods and are separate from the string codes in eError.
 */
package com.tencent.safecloud.device.openlib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能: 错误号统计
 */

public class ErrorManager {
    // 函数返回值定义：
    public final static int ERR_NONE = 0; // 函数运行正常，无错误
    public final static int ERR_ARGUMENTS = -1; // 函数参数不合法
    public final static int ERR_INIT = -2; // SDK 初始化错误
    public final static int ERR_GENERINIT = -3; //指纹生成初始化错误
    public final static int ERR_TOKEN = -4; // 生成 token 错误
    public final static int ERR_GETID = -5; // 获取设备 ID 失败

    /**
     * Keys are the strings from eError.code() and values are message strings; ConcurrentHashMap
     * rejects null values, which is why addError stores "" when the first parameter is missing.
     */
    private static ConcurrentHashMap errorMap = new ConcurrentHashMap();

    public static void addError(eError error, String[] params) {
        // The first message wins: later errors with the same code are dropped until the code is
        // removed or the map is cleared.
        if (errorMap.containsKey(error.code())) return;
        // Only params[0] is stored; any further elements are ignored.
        if (params == null || params.length < 1 || params[0] == null) errorMap.put(error.code(), "");
        else errorMap.put(error.code(), params[0]);
    }

    public static void addTime(String msg) {
        // With no entry yet, an empty msg is ignored; once an entry exists, messages are joined
        // with ";", for example "scence=2" then "t=5" gives "scence=2;t=5".
        if (!errorMap.containsKey(eError.ERROR_TIMEALL.code())) {
            if (CheckUtils.isNullStr(msg)) return;
        } else {
            msg = errorMap.get(eError.ERROR_TIMEALL.code()) + ";" + msg;
        }
        errorMap.put(eError.ERROR_TIMEALL.code(), msg);
    }

    public static String catchMsg(Throwable e) {
        try {
            // A null throwable gives " unknown".
            if (null == e) return " unknown";
            StringBuilder ret = new StringBuilder(" ");
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            // Adds one "{message:frame,caused:exception}" block for each stack frame whose class
            // name contains the SDK package, so an exception with no such frames yields just " ".
            for (int i = 0; i < stackTraceElements.length; i++) {
                if (stackTraceElements[i].getClassName().contains("com.tencent.safecloud.device")) {
                    ret.append("{message:").append(stackTraceElements[i].toString())
                            .append(",caused:")
                            .append(e.toString() + "}");
                }
            }
            return ret.toString();
        } catch (Throwable ex) {
            // Any failure while building the text falls back to " unknown".
            return " unknown";
        }
    }

    public static void clearError() {
        errorMap.clear();
    }

    public static Map getErrorMap() {
        // Returns the live map, so changes made by the caller alter the stored errors.
        return errorMap;
    }

    public static String getErrorMsgAll() {
        // Uses the map's own toString, for example {102=load fail}; the order of entries is not
        // fixed.
        return errorMap.toString();
    }

    public static boolean hasError() {
        // Also true when the map holds only the ERROR_TIMEALL scene tag.
        return !errorMap.isEmpty();
    }

    public static void remove(eError error) {
        errorMap.remove(error.code());
    }

    /**
     * Each constant's string is what the map uses as its key; the enum values themselves are never
     * stored.
     */
    public enum eError {
        ERROR_INIT("000"),
        ERROR_LOAD_SO("101"),
        ERROR_LOAD_CORE("102"),
        ERROR_DATA("103"),
        ERROR_GEN_TOKEN("104"),
        ERROR_GEN_TOKEN_NET("105"),
        ERROR_GEN_TOKEN_OTHER("106"),
        ERROR_GEN_TOKEN_PARSER("107"),
        ERROR_GEN_FP("108"),
        ERROR_GEN_FP_PARSER("109"),
        ERROR_GEN_FP_NET("110"),
        ERROR_GEN_FP_OTHER("111"),
        ERROR_T1("200"),
        ERROR_T1_1("201"),
        ERROR_T1_2("202"),
        ERROR_T1_3("203"),
        ERROR_T1_4("204"),
        ERROR_T1_5("205"),
        ERROR_T1_6("206"),
        ERROR_T1_7("207"),
        ERROR_T1_8("208"),
        ERROR_T1_9("209"),
        ERROR_T1_10("210"),
        ERROR_T1_11("211"),
        ERROR_T1_12("212"),
        ERROR_T1_13("213"),
        ERROR_T2("220"),
        ERROR_T2_1("221"),
        ERROR_T2_2("222"),
        ERROR_T2_3("223"),
        ERROR_T2_4("224"),
        ERROR_T2_5("225"),
        ERROR_T2_6("226"),
        ERROR_T2_7("227"),
        ERROR_T2_8("228"),
        ERROR_T2_9("229"),
        ERROR_T2_10("230"),
        ERROR_T3("240"),
        ERROR_T3_1("241"),
        ERROR_T3_2("242"),
        ERROR_T3_3("243"),
        ERROR_T3_4("244"),
        ERROR_T3_5("245"),
        ERROR_T3_6("246"),
        ERROR_T3_7("247"),
        ERROR_T3_8("248"),
        ERROR_T3_9("249"),
        ERROR_DEV_T("250"),
        ERROR_TIMEOUT("300"),
        ERROR_NULL_DATA("400"),
        ERROR_NULL_DATA1("401"),
        ERROR_NULL_DATA2("402"),
        ERROR_TIMEALL("500"),
        ERROR_GETID("600"),
        ERROT_END("10000");

        private String code = "";

        eError(String code) {
            this.code = code;
        }

        public final String code() {
            return this.code;
        }
    }
}

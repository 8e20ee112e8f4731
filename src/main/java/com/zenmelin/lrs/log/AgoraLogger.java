/*
 * Turns an integer result code into a debug log line under the tag "Agora", gated by one
 * process-wide switch. setEnabled flips the static flag, and every later log call checks it first,
 * so nothing is written until setEnabled(true) has been called. For code 0 the success text is
 * written. For each listed nonzero code the caller's message is written, or a fixed text chosen by
 * the code when the message is null. A code without a case writes nothing.
 */
package com.zenmelin.lrs.log;

import android.util.Log;

public class AgoraLogger {
    /**
     * Static, so one switch covers every caller in the process; it starts false, which makes log
     * do nothing until someone enables it.
     */
    private static boolean enabled = false;

    /**
     * Only affects log calls made after it; nothing is buffered while logging is off, so calls
     * made in that time are simply dropped.
     */
    public static void setEnabled(boolean enabled) {
        AgoraLogger.enabled = enabled;
    }

    // Logs an Agora SDK result code; a null message falls back to a default description of the code.
    public static void log(int code, String success, String message) {
        // Checked before the switch so a disabled logger costs only this branch and never picks or
        // writes a message.
        if (!enabled) {
            return;
        }
        // Codes with no case here, such as 8, 16, negative values or anything outside the listed
        // labels, match nothing and produce no log line; for example log(8, "ok", "x") writes
        // nothing.
        switch (code) {
            // Success is the only case that reads the success argument and ignores message; log(0,
            // "joined", "ignored") writes "joined".
            case 0:
                Log.d("Agora", success);
                break;
            // Every nonzero case follows the same pattern: a non-null message wins, otherwise the
            // fixed text for that code is substituted. For example, log(2, "ok", null) writes the
            // code-2 text, while log(2, "ok", "bad uid") writes "bad uid".
            case 1:
                message = message == null ? "方法调用出错" : message;
                Log.d("Agora", message);
                break;
            case 2:
                message = message == null ? "参数出错" : message;
                Log.d("Agora", message);
                break;
            case 3:
                message = message == null ? "没有成功初始化" : message;
                Log.d("Agora", message);
                break;
            case 4:
                message = message == null ? "不支持的操作" : message;
                Log.d("Agora", message);
                break;
            case 5:
                message = message == null ? "操作被拒绝" : message;
                Log.d("Agora", message);
                break;
            case 6:
                message = message == null ? "缓存区设置太小" : message;
                Log.d("Agora", message);
                break;
            case 7:
                message = message == null ? "没有初始化成功" : message;
                Log.d("Agora", message);
                break;
            // All output goes through Log.d whatever the code, so these lines show up only where
            // debug-level logcat output is shown.
            case 9:
                message = message == null ? "缺少必要的权限" : message;
                Log.d("Agora", message);
                break;
            case 10:
                message = message == null ? "方法超时" : message;
                Log.d("Agora", message);
                break;
            case 11:
                message = message == null ? "取消操作" : message;
                Log.d("Agora", message);
                break;
            case 12:
                message = message == null ? "调用太频繁，请稍后再试" : message;
                Log.d("Agora", message);
                break;
            case 13:
                message = message == null ? "socket绑定失败" : message;
                Log.d("Agora", message);
                break;
            case 14:
                message = message == null ? "网络异常" : message;
                Log.d("Agora", message);
                break;
            // Codes 14 and 15 fall back to the same default text, so with a null message their log
            // lines cannot be told apart.
            case 15:
                message = message == null ? "网络异常" : message;
                Log.d("Agora", message);
                break;
            case 17:
                message = message == null ? "加入频道被拒绝" : message;
                Log.d("Agora", message);
                break;
            case 18:
                message = message == null ? "离开频道被拒绝" : message;
                Log.d("Agora", message);
                break;
            case 19:
                message = message == null ? "已经在使用中" : message;
                Log.d("Agora", message);
                break;
            case 101:
                message = message == null ? "AppId不正确" : message;
                Log.d("Agora", message);
                break;
            case 102:
                message = message == null ? "频道名称错误" : message;
                Log.d("Agora", message);
                break;
            case 109:
                message = message == null ? "频道标识key 过期" : message;
                Log.d("Agora", message);
                break;
            case 110:
                message = message == null ? "频道key不正确" : message;
                Log.d("Agora", message);
                break;
            case 111:
                message = message == null ? "网络连接异常" : message;
                Log.d("Agora", message);
                break;
            case 112:
                message = message == null ? "连接丢失" : message;
                Log.d("Agora", message);
                break;
            case 113:
                message = message == null ? "不再频道内" : message;
                Log.d("Agora", message);
                break;
            case 114:
                message = message == null ? "尺寸太大" : message;
                Log.d("Agora", message);
                break;
            case 115:
                message = message == null ? "被限制" : message;
                Log.d("Agora", message);
                break;
            case 116:
                message = message == null ? "数据流过多" : message;
                Log.d("Agora", message);
                break;
            case 120:
                message = message == null ? "解码错误" : message;
                Log.d("Agora", message);
                break;
            // From here most defaults are upper-case constant names rather than sentences, so a
            // null message logs that name verbatim; log(1008, "", null) writes
            // "ERR_ADM_INIT_PLAYOUT".
            case 1001:
                message = message == null ? "音频设备加载失败" : message;
                Log.d("Agora", message);
                break;
            case 1002:
                message = message == null ? "ERR_START_CALL" : message;
                Log.d("Agora", message);
                break;
            case 1003:
                message = message == null ? "摄像头打开失败" : message;
                Log.d("Agora", message);
                break;
            case 1004:
                message = message == null ? "视频渲染出错" : message;
                Log.d("Agora", message);
                break;
            case 1005:
                message = message == null ? "程序出错::ERR_ADM_GENERAL_ERROR" : message;
                Log.d("Agora", message);
                break;
            case 1006:
                message = message == null ? "程序资源错误::ERR_ADM_JAVA_RESOURCE" : message;
                Log.d("Agora", message);
                break;
            case 1007:
                message = message == null ? "ERR_ADM_SAMPLE_RATE" : message;
                Log.d("Agora", message);
                break;
            case 1008:
                message = message == null ? "ERR_ADM_INIT_PLAYOUT" : message;
                Log.d("Agora", message);
                break;
            case 1009:
                message = message == null ? "ERR_ADM_START_PLAYOUT" : message;
                Log.d("Agora", message);
                break;
            case 1010:
                message = message == null ? "ERR_ADM_STOP_PLAYOUT" : message;
                Log.d("Agora", message);
                break;
            case 1011:
                message = message == null ? "ERR_ADM_INIT_RECORDING" : message;
                Log.d("Agora", message);
                break;
            case 1012:
                message = message == null ? "ERR_ADM_START_RECORDING" : message;
                Log.d("Agora", message);
                break;
            case 1013:
                message = message == null ? "ERR_ADM_STOP_RECORDING" : message;
                Log.d("Agora", message);
                break;
            case 1015:
                message = message == null ? "ERR_ADM_RUNTIME_PLAYOUT_ERROR" : message;
                Log.d("Agora", message);
                break;
            case 1017:
                message = message == null ? "ERR_ADM_RUNTIME_RECORDING_ERROR" : message;
                Log.d("Agora", message);
                break;
            case 1018:
                message = message == null ? "ERR_ADM_RECORD_AUDIO_FAILED" : message;
                Log.d("Agora", message);
                break;
            case 1022:
                message = message == null ? "ERR_ADM_INIT_LOOPBACK" : message;
                Log.d("Agora", message);
                break;
            case 1023:
                message = message == null ? "ERR_ADM_START_LOOPBACK" : message;
                Log.d("Agora", message);
                break;
            // Case order does not affect matching in a Java switch, so 1501 sitting before 1030
            // changes nothing; each label just has to stay unique or the class will not compile.
            case 1501:
                message = message == null ? "ERR_VDM_CAMERA_NOT_AUTHORIZED" : message;
                Log.d("Agora", message);
                break;
            case 1030:
                message = message == null ? "ERR_AUDIO_BT_SCO_FAILED" : message;
                Log.d("Agora", message);
                break;
        }
    }
}

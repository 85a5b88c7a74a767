/*
 * Integer status codes sent back to the page in bridge responses. SUCCESS marks success, small
 * negative values mark generic failures and cancellation, and five-digit values mark permission
 * and media-playback errors.
 */
package com.talsalio.h5lib.bridge.base;

/**
 * ActivityResultListener sends ERROR_UNKNOWN when an OK result carries no data URI and CANCEL for
 * any other result code.
 */
public class ErrCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 200;

    /**
     * 错误
     */
    public static final int ERROR = -1;

    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOWN = -2;

    /**
     * 异常
     */
    public static final int EXCEPTION = -3;

    /**
     * 用户取消
     */
    public static final int CANCEL = -4;

    /**
     * 没有权限
     */
    public static final int NO_PERMISSION = 20001;

    /**
     * 未知的服务端错误
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 30001;
    /**
     * 播放文件格式不支持
     */
    public static final int MEDIA_ERROR_UNSUPPORTED = 30002;
    /**
     * 播放文件的格式无效
     */
    public static final int MEDIA_ERROR_MALFORMED = 30003;
    /**
     * 文件或网络相关的IO操作错误
     */
    public static final int MEDIA_ERROR_IO = 30004;
    /**
     * 网络超时错误
     */
    public static final int MEDIA_ERROR_TIMED_OUT = 30005;
}

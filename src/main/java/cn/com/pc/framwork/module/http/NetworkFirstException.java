/*
 * Marker IOException subclass that adds no members of its own.
 */
package cn.com.pc.framwork.module.http;

import java.io.IOException;

public class NetworkFirstException extends IOException{
    // 处理网络优先的请求时，网络失败时的一个特殊标志。
}

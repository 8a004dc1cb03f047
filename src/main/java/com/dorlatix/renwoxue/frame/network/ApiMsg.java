package com.dorlatix.renwoxue.frame.network;

/**
 * 只需知道成败的接口(发布、修改、发送验证码等)的响应体; 内容不被读取。
 */
public class ApiMsg {
}

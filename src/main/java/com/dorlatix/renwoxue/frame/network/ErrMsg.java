/*
 * Numeric API error codes matched in the network error handling.
 */
package com.dorlatix.renwoxue.frame.network;

public class ErrMsg {
    //用户尚未登陆
    public static final int USER_IS_NOT_LOGIN = 40005;
}

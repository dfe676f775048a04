// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatClientNotExistException (WeChat not installed).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}

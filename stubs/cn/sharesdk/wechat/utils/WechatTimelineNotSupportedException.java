// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
}

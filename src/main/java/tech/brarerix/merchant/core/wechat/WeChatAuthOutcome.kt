/*
 * Possible results of a WeChat login request made through WeChatAuthBridge.
 */
package tech.brarerix.merchant.core.wechat

enum class WeChatAuthOutcome { SUCCESS, CANCELLED, FAILED, SDK_UNAVAILABLE }

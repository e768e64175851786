/*
 * Collects server endpoint paths as compile-time constants, grouped by service area: member
 * accounts and tokens, identity verification, policies, payments and subscriptions, storage,
 * community, customer service, reports, push, translation and crash logs. Each path starts with a
 * slash and has no host, so a base address must be joined to it before a request. Some groups keep
 * a version string beside their paths, such as 2.4 for member calls, 2.1 for verification and 1.1
 * for policies, while the rest define none here. Being const, every value is inlined where it is
 * used, so a change takes effect only in code compiled against it.
 */
package com.garbelix.operations.migrate.service.helper

/**
 * Helper: API 访问
 *
 */
object APIGateway_API {

    /** UMS 版本号 */
    const val UMS_MEMBER_VERSION = "2.4"
    /** 获取用户信息 */
    const val UMS_MEMBER_INDEX = "/ums/member/get"
    /** 创建游客用户 */
    const val UMS_MEMBER_GUEST = "/ums/member/guest"
    /** 绑定平台帐号 */
    const val UMS_MEMBER_PLATFORM = "/ums/member/platform"
    /** 绑定用户 */
    const val UMS_MEMBER_BINDING = "/ums/member/binding"
    /** 游客绑定用户 */
    const val UMS_MEMBER_BINDING_GUEST = "/ums/member/binding/guest"
    /** 平台绑定用户 */
    const val UMS_MEMBER_BINDING_PLATFORM = "/ums/member/binding/platform"
    /** 使用存储的平台连接渠道绑定用户 */
    const val UMS_MEMBER_BINDING_WITH_PLATFORM = "/ums/member/binding/with_platform"
    /** 获取用户 token */
    const val UMS_MEMBER_ACCESS_TOKEN_GET = "/ums/member/access_token/get"
    /** 创建游客用户获取 token */
    const val UMS_MEMBER_ACCESS_TOKEN_GUEST = "/ums/member/access_token/guest"
    /** 获取平台用户 token */
    const val UMS_MEMBER_ACCESS_TOKEN_PLATFORM = "/ums/member/access_token/platform"
    /** 获取或创建并返回 sso token  */
    const val UMS_MEMBER_WEB_SSO_TOKEN = "/ums/member/sso_token"

    /** 实名制接口版本号 */
    const val UMS_VERIFY_VERSION = "2.1"
    /** 获取实名制状态 */
    const val UMS_VERIFY_GET_VERIFY_STATE = "/ums/verify/client/get_state"

    /** 政策 */
    const val UMS_POLICY = "/ums/policy"
    /** 政策版本号 */
    const val UMS_POLICY_VERSION = "1.1"
    /** 同意政策 */
    const val UMS_POLICY_AGREE = "/ums/policy/agree"
    /** 不同意政策 */
    const val UMS_POLICY_DISAGREE = "/ums/policy/disagree"
    /** 是否同意政策 */
    const val UMS_POLICY_HAS_AGREED = "/ums/policy/has_agreed"
    /** 获取政策列表 */
    const val UMS_POLICY_POLICIES = "/ums/policy/policies"
    /** 在设置页弹出的次数 */
    const val UMS_POLICY_POPUP_IN_SETTING_PAGE = "/ums/policy/popup_in_setting_page"

    /** 充值卡列表 */
    const val PAY_HUB_GET_CARD_LIST = "/pay/hub/get_card_list"
    /** 防沉迷接口 */
    const val PAY_HUB_ANTI_ADDICTION = "/pay/hub/anti_addiction"
    /** 获取单笔限额等信息接口 */
    const val PAY_HUB_GET_USER_LIMIT = "/pay/hub/get_user_limit"

    // 存储
    /** 拉取自定义数据 */
    const val STORAGE_GAME_STORAGE_PULL = "/storage/game_storage/pull"
    /** 存储自定义数据 */
    const val STORAGE_GAME_STORAGE_PUSH = "/storage/game_storage/push"
    /** CDN 拉取 url */
    const val STORAGE_PROTRACTED_CDN_PULL = "/storage/game_storage/protracted/cdn/pull"
    /** CDN 存储 url */
    const val STORAGE_PROTRACTED_CDN_PUSH = "/storage/game_storage/protracted/cdn/push"

    /** 联运正版订阅 订阅状态 */
    const val PAY_GATEWAY_TRADE_APP_IS_SUBSCRIPTION_AVAILABLE =
        "/pay/gateway/trade/app/is_subscription_available"
    /** 三星-取消订阅 */
    const val PAY_GATEWAY_SAMSUNG_APP_NOTIFY = "/pay/gateway/samsung/app/notify"
    /** 华为-取消订阅 */
    const val PAY_GATEWAY_APPROVAL_APP_NOTIFY = "/pay/gateway/approval/app/notify"
    /** 亚马逊-取消订阅 */
    const val PAY_GATEWAY_AMAZON_APP_NOTIFY = "/pay/gateway/amazon/app/notify"
    /** 安卓原生-取消订阅 */
    const val PAY_GATEWAY_ANDROID_APP_NOTIFY = "/pay/gateway/android/app/notify"
    /** 安卓原生-订阅通知 */
    const val PAY_GATEWAY_ANDROID_SUB_NOTIFY = "/pay/gateway/android/sub/notify"
    /** 三星-支付签名 */
    const val PAY_GATEWAY_SAMSUNG_APP_CREATE = "/pay/gateway/samsung/app/create"
    /** 微信-支付签名 */
    const val PAY_GATEWAY_WECHAT_APP_CREATE = "/pay/gateway/wechat/app/create"
    /** 支付宝-支付签名 */
    const val PAY_GATEWAY_ALIPAY_APP_CREATE = "/pay/gateway/alipay/app/create"

    /** SOCIAL 拉取未读消息 */
    const val GAME_COMMUNITY_UNREAD_MESSAGE =
        "/social/community/pull_new_message"

    /** 获取18+审核结果 */
    const val PRIME_USER_INDEX = "/ums/prime/client/user/index"

    // 客服
    /** 获取未读消息数量 */
    const val UNREAD_MESSAGE_COUNT = "/cs/ticket/messages_unread"
    /** 获取真人客服在线状态 */
    const val GET_LIVE_STATUS = "/cs/livechat/get_unread_msg"

    // 投诉反馈
    const val REPORT_CENTER_REPORT_INFO_SCORE_DO =
        "/report_center/report_info/score/do"
    /**
     * Paired with the score path above under the complaint-feedback heading. Both share the
     * /report_center/report_info prefix and differ only in the segment before /do, score versus
     * complain. Unlike most entries here, neither has a KDoc line, and no version constant is
     * defined for the report center group. Keep the two paths in step if the prefix changes.
     */
    const val REPORT_CENTER_REPORT_INFO_COMPLAIN_DO =
        "/report_center/report_info/complain/do"

    // PUSH
    /** 获取自定义消息类型 */
    const val COMMOM_PUSH_GET_MSG_TYPE = "/common/push/get_msg_type"
    /** 设置 push id */
    const val COMMOM_PUSH_SET_DEVICE = "/common/push/set_device"
    /** 获取 push id */
    const val COMMOM_PUSH_GET_DEVICE = "/common/push/get_device"
    /** 获取用户在当前设备上的附加 JSON */
    const val COMMOM_PUSH_GET_USER = "/common/push/get_user"
    /** 设置附加 JSON 到用户当前设备 */
    const val COMMOM_PUSH_SET_USER = "/common/push/set_user"
    /** 用于记录用户点击过的消息，用于 ignore 判断 */
    const val COMMOM_PUSH_SET_MSG_OPENED = "/common/push/set_msg_opened"
    /** 注册设备 */
    const val COMMOM_PUSH_REGISTER_DEVICE = "/common/push/register_device"
    /** 注销设备 = 账号登出 */
    const val COMMOM_PUSH_UNREGISTER_DEVICE = "/common/push/unregister_device"
    /** 查询用户当前设备 */
    const val COMMOM_PUSH_USER_DEVICE = "/common/push/user_device"


    /**
     * Stands alone between the push group and the crash group, with no heading comment, no KDoc
     * line and no version constant. It follows the same form as the other entries: a relative path
     * that begins with a slash and must be joined to a base address. Despite the shared COMMOM
     * prefix in its name, the value sits under /common/translation, not under /common/push.
     */
    const val COMMOM_TRANSLATION_GET = "/common/translation/get"


    // Crash
    /** 错误日志采集 */
    const val REPORT_CENTER_APP_BUG_COLLECT_COLLECT =
        "/report_center/app_bug_collect/collect"
}

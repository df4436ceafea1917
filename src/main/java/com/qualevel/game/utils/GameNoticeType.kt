package com.qualevel.game.utils

/**
 * Ordinal values follow declaration order, so inserting a constant shifts every one after it.
 */
enum class GameNoticeType {

    // 切换页面显示
    CHANGE_VIEW,

    // 切换语言
    CHANGE_LANGUAGE,

    // 刷新页面
    REFRESH,

    // 从登录页面根据游戏id进入游戏
    START_GAME,

    // 从登录页面PeiGame页面
    PEI,

    // 用户点赞了
    GIVE_LIKE,

    // 联系客服了
    CONTACT,

    // 上报数据给第三方
    REPORT_TO_THIRD,

    OPEN_URL,

    // 切换帐号
    SWITCH_ACCOUNT,

    // 打开用户中心
    USER_CENTER,

    // 直接进入ts游戏
    START_TS_GAME,

    // 发送日志
    SEND_LOG,

    // 进入游戏前检查版本
    START_GAME_CHECK_VER
}

/*
 * Pins GameNoticeType's constants to this exact order, so reordering or inserting one shifts later
 * ordinals and fails here.
 */
package com.qualevel.game.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class GameNoticeTypeTest {

    @Test
    fun ordinalsFollowDeclarationOrder() {
        assertEquals(
            "CHANGE_VIEW, CHANGE_LANGUAGE, REFRESH, START_GAME, PEI, GIVE_LIKE, CONTACT, REPORT_TO_THIRD, OPEN_URL, " +
                "SWITCH_ACCOUNT, USER_CENTER, START_TS_GAME, SEND_LOG, START_GAME_CHECK_VER",
            GameNoticeType.values().joinToString()
        )
    }
}

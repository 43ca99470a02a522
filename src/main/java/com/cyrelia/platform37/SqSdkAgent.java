/*
 * Turns the game's lifecycle and role calls into named events for the shared reporter. The role
 * calls go through one helper that first makes the given role current in the user manager and then
 * reports the event, so the role is always set before its event goes out. Logout also clears the
 * current role after reporting. The other calls only report a fixed event name.
 */
package com.cyrelia.platform37;

import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfoManager;

/**
 * The game's role and progress calls, reported as events; the role calls also set the current
 * role.
 */
public class SqSdkAgent {

    /**
     * Sets the role first and reports second; every role call except logout leaves the given role
     * as the current one.
     */
    private static void role(String event, RoleInfoBean role) {
        UserInfoManager.getInstance().setCurrentRoleInfo(role);
        EventReporter.getInstance().report(event);
    }

    public void roleCreated(RoleInfoBean role) {
        role("role_create", role);
    }

    public void roleLevelUp(RoleInfoBean role) {
        role("role_level_up", role);
    }

    public void roleLogin(RoleInfoBean role) {
        role("role_login", role);
    }

    public void completeTutorial(RoleInfoBean role) {
        role("complete_tutorial", role);
    }

    public void roleLogout(RoleInfoBean role) {
        role("role_logout", role);
        // Cleared only after the helper has set this role and the logout event is reported, so the
        // current role ends as null.
        UserInfoManager.getInstance().setCurrentRoleInfo(null);
    }

    public void gameInit() {
        EventReporter.getInstance().report("game_init_invoke");
    }

    public void gameInitSuccess() {
        EventReporter.getInstance().report("game_init_success");
    }

    public void gameSplashScreenStart() {
        EventReporter.getInstance().report("game_splash_screen_start");
    }

    public void gameSplashScreenSuccess() {
        EventReporter.getInstance().report("game_splash_screen_success");
    }

    public void gameHotfixStart() {
        EventReporter.getInstance().report("game_hotfix_start");
    }

    public void gameHotfixSuccess() {
        EventReporter.getInstance().report("game_hotfix_success");
    }

    public void gameServerPage() {
        EventReporter.getInstance().report("game_server_page");
    }

    public void gameRolePage() {
        EventReporter.getInstance().report("game_role_page");
    }
}

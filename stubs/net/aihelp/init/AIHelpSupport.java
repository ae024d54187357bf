// Stand-in for AIHelp's support-chat SDK (a hosted service, not rebuilt). It keeps the user and the
// conversation that it was asked to show, where a run can read them, and refuses before init.
package net.aihelp.init;

import android.content.Context;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;

public class AIHelpSupport {
    private static volatile String appId;
    private static volatile UserConfig user;
    private static volatile ConversationConfig shownConversation;

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        // Keeps only appId and ignores the other arguments, which the real SDK uses.
        AIHelpSupport.appId = appId;
    }

    /**
     * Empty here; AIHelp's SDK turns its logging on or off.
     */
    public static void enableLogging(boolean enable) {
    }

    public static void updateUserInfo(UserConfig config) {
        checkInit();
        user = config;
    }

    public static void showConversation(ConversationConfig config) {
        checkInit();
        shownConversation = config;
    }

    public static UserConfig getUser() {
        return user;
    }

    public static ConversationConfig getShownConversation() {
        return shownConversation;
    }

    private static void checkInit() {
        if (appId == null) {
            throw new IllegalStateException("AIHelpSupport is not initialized");
        }
    }
}

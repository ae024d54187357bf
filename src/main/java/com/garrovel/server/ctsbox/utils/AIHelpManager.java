/*
 * Wraps the AIHelp support SDK in a singleton. init sets it up with the app's keys and language.
 * showConversation registers the current user and then opens a human-support chat with a fixed
 * welcome message. When no uid is given, the device's Android ID identifies the user, and the
 * Android ID also goes into the custom data. SDK errors are caught and logged or dropped, so
 * callers never receive them.
 */
package com.garrovel.server.ctsbox.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.garrovel.server.ctsbox.MainApplication;
import com.zenralix.attribute.SelfAttribution;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

public final class AIHelpManager {
    public static final AIHelpManager instance = new AIHelpManager();
    private static final String TAG = AIHelpManager.class.getSimpleName();
    
    private AIHelpManager() {
    }
    
    public final void init(Activity activity) {
        try {
            // Exceptions during setup are discarded without logging.
            AIHelpSupport.init(activity, "YOUR_AIHELP_APP_KEY", "support.example", "YOUR_AIHELP_APP_ID", "zh_CN");
        } catch (Exception exception) {
        }
    }
    
    public final void showConversation(String uid, String nickname) {
        try {
            // User info is pushed before the conversation opens, so the chat starts under this
            // identity.
            updateUserInfo(uid, nickname);
            AIHelpSupport.enableLogging(false);
            // Opens directly in human-support mode, with a welcome message that states the support
            // hours.
            ConversationConfig conversationConfig = new ConversationConfig.Builder().setConversationIntent(ConversationIntent.HUMAN_SUPPORT).setWelcomeMessage("您好，人工客服接入中，请您耐心等待，您可以先描述您的问题，客服马上就来～【人工客服在线时间为工作日早9：30至晚18:00】").build();
            AIHelpSupport.showConversation(conversationConfig);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public final void updateUserInfo(String uid, String nickname) {
        JSONObject customData = new JSONObject();
        try {
            // The version fields are fixed literals and are not read from the installed package.
            customData.put("version_code", 3);
            customData.put("version_name", "1.0.20220119");
            customData.put("android_id", SelfAttribution.getAndroidId(MainApplication.Companion.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a uid the Android ID identifies the user
        String androidId = SelfAttribution.getAndroidId(MainApplication.Companion.getContext());
        try {
            // A null or empty uid becomes the Android ID, and a null or empty nickname becomes an
            // empty string.
            if (TextUtils.isEmpty(uid)) {
                uid = androidId;
            }
            if (TextUtils.isEmpty(nickname)) {
                nickname = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            nickname = "";
        }
        AIHelpSupport.updateUserInfo(new UserConfig.Builder().setUserId(uid).setUserName(nickname).setCustomData(customData.toString()).build());
    }
}

// Stand-in for AIHelp's support-chat SDK (a hosted service, not rebuilt): who answers a conversation.
package net.aihelp.config.enums;

public enum ConversationIntent {
    HUMAN_SUPPORT
}

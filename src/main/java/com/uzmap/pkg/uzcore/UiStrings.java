/*
 * Holds the user-facing UI texts as public static strings. The language is chosen once, when the
 * class loads: a default locale whose language starts with "zh" selects the Chinese set, and any
 * other locale selects the English set. A few helper methods build longer messages; only
 * getMissingIdMessage looks at the locale again, on each call.
 */
package com.uzmap.pkg.uzcore;

import java.util.Locale;

public final class UiStrings {
    /**
     * These fields are public, not final, and filled by the static initializer. Any code can
     * overwrite them, and the new value is then seen everywhere.
     */
    public static String chooseMailAppText;
    public static String configParseErrorText;
    public static String continueLabel;
    public static String declineLabel;
    public static String ellipsis;
    public static String exitPromptTitle;
    public static String messageTitle;
    public static String newMessageText;
    public static String noAppFoundText;
    public static String okLabel;
    public static String promptTitle;
    public static String refreshingText;
    public static String releaseToRefreshText;
    public static String waitingText;

    /**
     * Every field here is assigned in both branches of the initializer, so none stays null after
     * class loading.
     */
    public static String alertTitle;
    public static String appLimitedText;
    public static String backLabel;
    public static String brokenAppText;
    public static String cancelLabel;
    public static String certificateErrorText;
    public static String checkingTrustText;
    public static String confirmLabel;
    public static String downloadAttachmentText;
    public static String downloadFailedText;
    public static String errorTitle;
    public static String exitConfirmText;
    public static String exitLabel;
    public static String ignoreLabel;
    public static String lastUpdateText;
    public static String loadingText;
    public static String locationRequestText;
    public static String missingConfigText;
    public static String pullToRefreshText;
    public static String rootDeviceText;
    public static String selectDateText;
    public static String selectTimeText;
    public static String shareLocationText;
    public static String signatureTamperedText;

    static {
        // The locale is read only at class-load time. If the user later changes the system
        // language, these strings do not change until the process restarts. The check is a prefix
        // match, so every Chinese variant, such as zh-CN or zh-TW, gets the same Chinese set.
        if (Locale.getDefault().getLanguage().toLowerCase().startsWith("zh")) {
            backLabel = "返回";
            okLabel = "确定";
            cancelLabel = "取消";
            alertTitle = "提醒";
            promptTitle = "提示";
            confirmLabel = "确认";
            ignoreLabel = "忽略";
            declineLabel = "拒绝";
            continueLabel = "继续";
            exitLabel = "退出";
            messageTitle = "消息";
            waitingText = "请稍候";
            // The ellipsis is the same in both languages. It is kept as a field so callers use one
            // source for it.
            ellipsis = "...";
            exitConfirmText = "确定要退出程序吗？";
            exitPromptTitle = "退出提示";
            errorTitle = "错误提示";
            brokenAppText = "缺少必须的资源!";
            missingConfigText = "应用config文件损坏或不存在!";
            rootDeviceText = "Root设备不允许使用本应用!";
            loadingText = "加载中";
            locationRequestText = "需要了解您的位置信息";
            shareLocationText = "共享位置信息";
            certificateErrorText = "该网站的安全证书有问题。";
            checkingTrustText = "正在安全认证";
            appLimitedText = "您的应用被限制运行";
            pullToRefreshText = "下拉可以刷新...";
            releaseToRefreshText = "松开可以刷新...";
            lastUpdateText = "最后更新";
            refreshingText = "刷新中";
            chooseMailAppText = "选择发送邮件程序";
            downloadAttachmentText = "下载附件";
            downloadFailedText = "下载失败";
            noAppFoundText = "未找到可执行的应用";
            selectDateText = "请选择日期";
            selectTimeText = "请选择时间";
            newMessageText = "新的提醒";
            signatureTamperedText = "应用签名被篡改";
            configParseErrorText = "无法解析config文件";
        } else {
            backLabel = "Back";
            okLabel = "Ok";
            cancelLabel = "Cancel";
            alertTitle = "Alert";
            promptTitle = "Prompt";
            confirmLabel = "Confirm";
            ignoreLabel = "Ignore";
            declineLabel = "Decline";
            continueLabel = "Continue";
            exitLabel = "Exit";
            messageTitle = "Message";
            waitingText = "Please wait";
            ellipsis = "...";
            exitConfirmText = "Exit Application?";
            exitPromptTitle = "Exit Prompt";
            errorTitle = "Error";
            brokenAppText = "Application Broken!";
            missingConfigText = "Config File Was Missing!";
            rootDeviceText = "Do Not Allow Jailbreak Device!";
            loadingText = "Loading";
            locationRequestText = "wants to know your location";
            shareLocationText = "Share location";
            certificateErrorText = "There are problems with the security certificate for this site.";
            checkingTrustText = "Checking Trusted";
            appLimitedText = "This application be limited";
            pullToRefreshText = "Pull to refresh...";
            releaseToRefreshText = "Release to refresh...";
            lastUpdateText = "Last update";
            refreshingText = "Refreshing";
            chooseMailAppText = "Choose application";
            downloadAttachmentText = "Download attachment";
            downloadFailedText = "Download failed";
            noAppFoundText = "Not find any application";
            selectDateText = "Please select a date";
            selectTimeText = "Please select a time";
            newMessageText = "A new message";
            signatureTamperedText = "The apk signature was tampered with";
            configParseErrorText = "Parser config.xml failed";
        }
    }

    /**
     * Always returns Chinese text, whatever the locale. It is a fixed message about a module that
     * has not been bound.
     */
    public static String getUnboundModuleMessage() {
        return "模块未绑定\n如果您使用了apploader进行调试，请在网站控制台绑定后编译正式版使用；\n如果您使用了自定义loader进行调试，请绑定模块后重新编译自定义loader即可";
    }

    /**
     * Unlike the static fields, this method checks the locale on every call. So it follows
     * language changes made after class loading. The id is placed on its own line between the two
     * parts of the text.
     */
    public static String getMissingIdMessage(String id) {
        String message;
        String language = Locale.getDefault().getLanguage();
        String languageTag = language.toLowerCase();
        if (languageTag.startsWith("zh")) {
            message = new StringBuilder().append("调试路径下未找到id为：\n").append(id).append("\n的项目\n").append("请确认本项目config文件中id是否与服务器端一致").toString();
        } else {
            message = new StringBuilder().append("No project with id:\n").append(id).append("\nwas found in the debug path\n").append("Please check that the id in this project's config file matches the server's").toString();
        }
        return message;
    }

    /**
     * Like getUnboundModuleMessage, this returns Chinese text for every locale. The name is placed
     * after the fixed prefix, and the same binding advice follows.
     */
    public static String getUnboundRefreshMessage(String name) {
        return new StringBuilder().append("下拉刷新模块").append(name).append("未绑定\n").append("如果您使用了apploader进行调试，请在网站控制台绑定后编译正式版使用；\n").append("如果您使用了自定义loader进行调试，请绑定模块后重新编译自定义loader即可").toString();
    }

}

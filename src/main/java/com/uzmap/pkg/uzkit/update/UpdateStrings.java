/*
 * Holds the update flow's user-facing texts as public static fields that a static initializer
 * fills once, picking the set by the default locale's language code. Since the choice is made at
 * class load, later locale changes do not switch the texts. UpdateStates builds its progress
 * titles from downloadingText, installingText, doneText and failedMessage, and KitController
 * reports an install failure with failedMessage.
 */
package com.uzmap.pkg.uzkit.update;

import java.util.Locale;

/**
 * The texts of the update dialogs, in a Chinese or an English set chosen when the class loads
 * (the same rule as UiStrings).
 */
public final class UpdateStrings {
    /**
     * Titles for a new version; the second is for one that must be installed.
     */
    public static String updateTitle;
    public static String forceUpdateTitle;
    /**
     * The question and field labels of the new-version dialog, with confirmText and cancelText as
     * its answers.
     */
    public static String updateMessage;
    public static String versionLabel;
    public static String descriptionLabel;
    public static String detailLabel;
    public static String confirmText;
    public static String cancelText;
    /**
     * Texts for downloading and installing a new version, including failedMessage, which the
     * widget flow also uses.
     */
    public static String downloadTitle;
    public static String failedMessage;
    public static String installTitle;
    public static String installMessage;
    public static String installText;
    public static String finishTitle;
    public static String exitText;
    /**
     * Title and question asking whether resource update packages may be downloaded and installed.
     */
    public static String permissionTitle;
    public static String permissionMessage;
    /**
     * Restart texts: the required message says the app must restart, and the optional one asks
     * whether to restart now.
     */
    public static String rebootTitle;
    public static String rebootRequiredMessage;
    public static String rebootOptionalMessage;
    public static String rebootText;
    /**
     * Progress titles; UpdateStates adds a "(current/total)" count to the first two.
     */
    public static String downloadingText;
    public static String installingText;
    public static String doneText;

    static {
        // For example, zh-CN and zh-TW both give "zh" and take this branch, while en, ja or any
        // other code takes English.
        if (Locale.getDefault().getLanguage().toLowerCase().startsWith("zh")) {
            updateTitle = "发现新版本";
            forceUpdateTitle = "发现新版本，需要更新";
            updateMessage = "是否下载并安装新版本？";
            versionLabel = "版本";
            descriptionLabel = "更新说明";
            detailLabel = "发布时间";
            confirmText = "确定";
            cancelText = "取消";
            downloadTitle = "正在下载新版本";
            failedMessage = "更新失败";
            installTitle = "安装新版本";
            installMessage = "新版本已下载，安装后才能继续使用";
            installText = "安装";
            finishTitle = "提示";
            exitText = "退出";
            permissionTitle = "资源更新";
            permissionMessage = "发现资源更新包，是否下载并安装？";
            rebootTitle = "更新完成";
            rebootRequiredMessage = "需要重启应用才能继续使用";
            rebootOptionalMessage = "重启应用后生效，是否现在重启？";
            rebootText = "重启";
            downloadingText = "正在下载更新包";
            installingText = "正在安装更新包";
            doneText = "更新完成";
        } else {
            // Every field is set in both branches, so none stays null.
            updateTitle = "New version";
            forceUpdateTitle = "New version required";
            updateMessage = "Download and install the new version?";
            versionLabel = "Version";
            descriptionLabel = "What is new";
            detailLabel = "Released";
            confirmText = "OK";
            cancelText = "Cancel";
            downloadTitle = "Downloading the new version";
            failedMessage = "Update failed";
            installTitle = "Install the new version";
            installMessage = "The new version is downloaded; install it to go on";
            installText = "Install";
            finishTitle = "Notice";
            exitText = "Exit";
            permissionTitle = "Resource update";
            permissionMessage = "Resource updates are available. Download and install them?";
            rebootTitle = "Update done";
            rebootRequiredMessage = "The app must restart to go on";
            rebootOptionalMessage = "The update takes effect after a restart. Restart now?";
            rebootText = "Restart";
            downloadingText = "Downloading update";
            installingText = "Installing update";
            doneText = "Update done";
        }
    }
}

/*
 * Turns store, page and menu events into Android broadcast Intents and sends them through the
 * application context, so receivers registered for those actions react without holding references
 * to the sender. Each method creates an Intent whose action picks the receiving group:
 * NewBaseStoreViewController.MSG_TYPE, BaseStoreViewController.MSG_TYPE,
 * "android.intent.action.BasePage" or "android.intent.action.BaseMainMenu". It then sets an int
 * "msg_type" extra that receivers use to tell events apart, adds any identifiers, and calls
 * sendBroadcast. No state is kept between calls, so the methods can be called in any order.
 * Delivery is asynchronous, so a receiver handles the message only after the sending method has
 * returned.
 */
package com.velsanor;

import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.viewcontrollers.BaseStoreViewController;

/**
 * Every method is static and dereferences BaseGPApplication.getAppContext() with no check, so none
 * of them can be called before the application context is available.
 */
public class Build13MessageHelper {


    /**
     * Sends msg_type 60 to the store action with no extras. The receiver finds everything else it
     * needs in its own state.
     */
    public static void sendProcessNextCoverMessage()
    {
        // The chained form works because putExtra returns the same Intent, so the action and
        // msg_type are set in one expression before the broadcast.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 60);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * The two refresh notifications differ only in code: 61 here, 82 in the next method. Neither
     * carries data, so the receiver must re-read whatever configuration or publication state
     * changed.
     */
    public static void sendRefreshAfterConfigChange()
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 61);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendRefreshAfterPublicationChange()
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 82);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * All the button senders have one shape. msg_type picks the button: 66 download, 62 view, 67
     * pause, 65 subscribe, 69 logout, 64 login, 63 delete, 68 buy. The int under "id" names the
     * item, so a receiver switching on msg_type reads "id" for every one of them.
     */
    public static void sendButtonDownloadClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 66);
        // "id" is the same key used by sendJumpToIssueByID and by the issue downloaded and deleted
        // messages, so one getIntExtra("id", ...) call serves all of these codes.
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendButtonViewClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 62);
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendButtonPauseClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 67);
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendButtonSubscribeClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 65);
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendButtonLogoutClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 69);
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendButtonLoginClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 64);
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendButtonDeleteClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 63);
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendButtonBuyClicked(int id)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 68);
        intent.putExtra("id", id);

        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    // User has logged in
    public static void sendLoginMessage()
    {
        // Login (24) and logout (16) carry no extras, so the receiver learns only that the session
        // state changed and must look the rest up itself.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 24);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendLogoutMessage()
    {

        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 16);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    /**
     * Codes 70 and 71 ask the store receiver to redraw the issue scroller or the banner. No sizes
     * or ids are passed.
     */
    public static void sendRenderIssueScroller()
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 70);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendRenderBanner()
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 71);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    // used by the Issue Scrubber to switch to a particular issue through a click event
    public static void sendJumpToIssueByID(int issueid)
    {
        // msg_type 72 with the issue under "id". HorizontalIssueViewer's JavaScript bridge calls
        // this on the UI thread when a cover in the scrubber is tapped.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 72);
        intent.putExtra("id", issueid);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }


    public static void sendMessageIssueDownloaded(int issueid)
    {
        // Issue completion events use codes 200 (downloaded) and 201 (deleted), with the issue id
        // under "id" as the button messages do.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 200);
        intent.putExtra("id", issueid);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageIssueDeleted(int issueid)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 201);
        intent.putExtra("id", issueid);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendPageViewRefreshStarted()
    {
        // The four page-refresh notices go to the "android.intent.action.BasePage" action, not the
        // store action, so only receivers of that action see them. They differ only in msg_type:
        // 73 started, 74 completed, 83 aborted, 75 cancelled.
        Intent intent = new Intent("android.intent.action.BasePage")
                .putExtra("msg_type", 73);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendPageViewRefreshCompleted()
    {
        Intent intent = new Intent("android.intent.action.BasePage")
                .putExtra("msg_type", 74);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendPageViewRefreshAborted()
    {
        Intent intent = new Intent("android.intent.action.BasePage")
                .putExtra("msg_type", 83);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendPageViewRefreshCancelled()
    {
        Intent intent = new Intent("android.intent.action.BasePage")
                .putExtra("msg_type", 75);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendClearSelectedIssue()
    {
        // Codes 76, 77 and 78 are plain store-side commands with no extras. Anything they act on
        // is found by the receiver.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 76);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendClearText()
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 77);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageRefreshDesignersAppBanner()
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 78);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageReturningToStoreView()
    {
        // Main-menu messages use codes 100 to 108 on the "android.intent.action.BaseMainMenu"
        // action. Because the action differs from the store and page actions, these codes are
        // matched only by main-menu receivers.
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 100);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageShowScrapBook()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 101);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendMessageShowSettings()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 102);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendMessageShowInternet()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 103);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendMessageShowLibrary()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 104);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageShowLoginScreen()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 105);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendMessageHideLoginScreen()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 106);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageMainMenuDesignerModeChanged()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 107);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendMessageShowSearch()
    {
        Intent intent = new Intent("android.intent.action.BaseMainMenu")
                .putExtra("msg_type", 108);
        BaseGPApplication.getAppContext().sendBroadcast(intent);

    }

    public static void sendMessageToRefreshScrapBook()
    {
        // This one uses BaseStoreViewController.MSG_TYPE as its action, unlike the other store
        // messages here, so it reaches receivers registered for that class's action, with msg_type
        // 5.
        Intent intent = new Intent(BaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 5);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageToRefreshIssuesFromServer()
    {
        // Codes 79 and 81 carry no extras. The receiver decides how to reload or empty its issue
        // lists.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 79);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendClearIssueLists()
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 81);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageJumpToTopOfTallPage()
    {
        // msg_type 300 goes to the page action with no position data. The receiver scrolls its
        // current tall page back to the top.
        Intent intent = new Intent("android.intent.action.BasePage")
                .putExtra("msg_type", 300);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageJumpToPageFromSearch(int iID, int docID)
    {
        // Both search jumps send msg_type 80 with int extras "issue_id" and "doc_id". Only the
        // action differs, so this one reaches the page receiver and
        // sendMessageJumpToStoreFromSearch reaches the store receiver. Extras are keyed, so the
        // put order does not matter.
        Intent intent = new Intent("android.intent.action.BasePage")
                .putExtra("msg_type", 80);
        intent.putExtra("doc_id", docID);
        intent.putExtra("issue_id", iID);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageJumpToStoreFromSearch(int iID, int docID)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 80);
        intent.putExtra("doc_id", docID);
        intent.putExtra("issue_id", iID);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    // resumes a download once the login has been validated
    public static void sendContinueDownloadValidLogin(int iID, boolean isupdate)
    {
        // The issue id and is_update flag travel with the message so the receiver can continue the
        // same download. showLogonScreen sends the same pair of keys under msg_type 85.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 84);
        intent.putExtra("issue_id", iID);
        intent.putExtra("is_update", isupdate);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void showLogonScreen(int iID, boolean isupdate)
    {
        // Only broadcasts msg_type 85 with the issue and update flag. Any screen change happens in
        // the receiver, which gets back the pair it needs to resume afterwards.
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 85);
        intent.putExtra("issue_id", iID);
        intent.putExtra("is_update", isupdate);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    // this is used to confirm that the front cover rendering has completed
    public static void sendMessageFrontCoverRenderedWithSize(double width, double height, int issueID)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 86);
        intent.putExtra("issue_id", issueID);
        // Width and height are put as double extras, so the receiver must read them with
        // getDoubleExtra. The progress-bar message (87) below uses the same three keys.
        intent.putExtra("width",width);
        intent.putExtra("height", height);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    // used in issue store to set the progress for a download item based on position
    public static void sendMessageUpdateProgressBarPosition(double width, double height, int issueID)
    {
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 87);
        intent.putExtra("issue_id", issueID);
        intent.putExtra("width",width);
        intent.putExtra("height", height);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }

    public static void sendMessageDocumentDownloaded (int issueID, String docid)
    {
        // Uses the keys "issueid" and "docid", not "issue_id" and "doc_id", and docid is a String
        // here. A receiver handling msg_type 202 must therefore read getIntExtra("issueid", ...)
        // and getStringExtra("docid").
        Intent intent = new Intent(NewBaseStoreViewController.MSG_TYPE)
                .putExtra("msg_type", 202);
        intent.putExtra("issueid", issueID);
        intent.putExtra("docid", docid);
        BaseGPApplication.getAppContext().sendBroadcast(intent);
    }
}

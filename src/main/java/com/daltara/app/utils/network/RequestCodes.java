/*
 * Declares the app's server calls as int request codes. Each is annotated with @Route, which gives
 * the path, a method number, the class the response is parsed into and whether it is cacheable.
 * @Keep stops shrinking tools from removing these fields and their annotations. The codes are
 * grouped by area: 1xx accounts, 2xx snapshots and inbox, 3xx sweepstakes, 4xx cash-out, 5xx
 * receipts and 7xx invites. All 31 values are distinct.
 */
package com.daltara.app.utils.network;

import android.support.annotation.Keep;

import com.daltara.app.model.SnapshotValidation;
import com.daltara.app.model.json.BalanceItemPOJO;
import com.daltara.app.model.json.BarcodeScanResp;
import com.daltara.app.model.json.CashOutPrizePOJO;
import com.daltara.app.model.json.DashboardPOJO;
import com.daltara.app.model.json.Event;
import com.daltara.app.model.json.JsonPlaceholder;
import com.daltara.app.model.json.PurchaseEntriesResp;
import com.daltara.app.model.json.PushToken;
import com.daltara.app.model.json.Receipt;
import com.daltara.app.model.json.Receipts;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.Snapshot;
import com.daltara.app.model.json.SnapshotsHistory;
import com.daltara.app.model.json.SweepstakeHistoryPOJO;
import com.daltara.app.model.json.UserDevice;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.model.json.account.PhoneVerification;
import com.daltara.app.model.json.account.WaitingList;
import com.daltara.app.model.json.invite.ClaimReferrerReward;
import com.daltara.app.model.json.invite.MyInviteCode;
import com.daltara.app.model.json.invite.ReferredReward;
import com.daltara.app.model.json.sweepstake.SpinWheelPOJO;

import il.co.taldatro.infrastructure.network.Route;
import il.co.taldatro.infrastructure.network.Routes;

@Keep
public class RequestCodes extends Routes {
    @Route(path = "/accounts", method = 1, responseClass = Account.class)
    public static final int SIGN_UP = 100;

    /**
     * Method 7 appears only on this route; the others use 1, 2 or the default.
     */
    @Route(path = "/accounts/mine", method = 7, responseClass = Account.class)
    public static final int UPDATE_ACCOUNT = 101;

    @Route(path = "/accounts/mine/pushToken", method = 2, responseClass = PushToken.class, cacheable = true)
    public static final int ENABLE_PUSH_NOTIFICATIONS = 105;

    /**
     * No method is given, so the annotation's default applies, as it does for every route without
     * one.
     */
    @Route(path = "/settings", responseClass = Settings.class, cacheable = true)
    public static final int SETTINGS = 104;

    @Route(path = "/accounts/state", responseClass = AccountState.class, cacheable = true)
    public static final int ACCOUNT_STATE = 110;

    /**
     * Shares the Settings response class with SETTINGS but is not cacheable.
     */
    @Route(path = "/settings/eula", responseClass = Settings.class)
    public static final int LICENSE_SETTINGS = 107;

    @Route(path = "/accounts/mine/upgrade", method = 1, responseClass = UserDevice.class, cacheable = true)
    public static final int UPGRADE = 109;

    @Route(path = "/accounts/JoinWaitingList", method = 1, responseClass = WaitingList.class)
    public static final int JOIN_WAITING_LIST = 116;

    @Route(path = "/accounts/phoneVerification/getCode", method = 1, responseClass = PhoneVerification.class)
    public static final int SEND_VERIFICATION_CODE = 111;

    @Route(path = "/accounts/phoneVerification/verifyCode", method = 1, responseClass = PhoneVerification.class)
    public static final int VERIFY_CODE = 112;

    /**
     * The {0} in the path is a slot for a URL argument. The same form appears in the claim,
     * receipt and barcode routes.
     */
    @Route(path = "/sweepstakes/{0}/entries", method = 1, responseClass = PurchaseEntriesResp.class)
    public static final int PURCHASE_ENTRIES = 301;

    @Route(path = "/sweepstakes/active/counts", cacheable = true, responseClass = DashboardPOJO.class)
    public static final int REFRESH_PARTICIPANTS = 302;

    @Route(path = "/sweepstakes/{0}/claim", method = 1, responseClass = JsonPlaceholder.class)
    public static final int CLAIM_PRIZE = 305;

    /**
     * The query string is part of the path, with the page number in its {0} slot. GET_SNAPSHOTS
     * passes its level the same way.
     */
    @Route(path = "/sweepstakes/ended/mine?page={0}", responseClass = SweepstakeHistoryPOJO.class)
    public static final int SWEEPSTAKES_HISTORY = 303;

    @Route(path = "/inbox/check?level={0}", responseClass = SnapshotsHistory.class)
    public static final int GET_SNAPSHOTS = 205;

    @Route(path = "/receipts/results", responseClass = Receipts.class)
    public static final int GET_RECEIPTS = 500;

    @Route(path = "/receipts/{0}", method = 2, responseClass = Receipt.class)
    public static final int CLAIM_RECEIPT_STARS = 501;

    @Route(path = "/receipts/scan", method = 1, responseClass = BarcodeScanResp.class)
    public static final int SCAN_BARCODE = 502;

    /**
     * Uses the same response class as SCAN_BARCODE, with a path slot and method 2.
     */
    @Route(path = "/receipts/scan/{0}", method = 2, responseClass = BarcodeScanResp.class)
    public static final int EDIT_BARCODE = 503;

    @Route(path = "/receipts/scan/{0}/done", method = 1, responseClass = BalanceItemPOJO.class)
    public static final int SCAN_BARCODE_COMPLETED = 504;

    /**
     * Six routes set cacheable: SETTINGS, ACCOUNT_STATE, ENABLE_PUSH_NOTIFICATIONS, UPGRADE,
     * REFRESH_PARTICIPANTS and this one.
     */
    @Route(path = "/sweepstakes/spin", method = 1, responseClass = SpinWheelPOJO.class,
            cacheable = true)
    public static final int SPIN_WHEEL = 306;

    /**
     * Parses into the same DashboardPOJO as REFRESH_PARTICIPANTS, but without caching.
     */
    @Route(path = "/sweepstakes/dashboard", responseClass = DashboardPOJO.class)
    public static final int DASHBOARD_NEW = 308;

    @Route(path = "/cashout", method = 1, responseClass = BalanceItemPOJO.class)
    public static final int CLAIM_CASH_OUT_PRIZE = 400;

    @Route(path = "/cashout/prize", responseClass = CashOutPrizePOJO.class)
    public static final int CASH_OUT_PRIZE = 401;

    /**
     * Fixed query parameters are part of the path, so every snapshot created with this code has
     * type receipt and survey_following false.
     */
    @Route(path = "/snapshots?type=receipt&survey_following=false" ,method = 1, responseClass = Snapshot.class)
    public static final int CREATE_SNAPSHOT = 200;

    @Route(path = "/snapshots/validate" ,method = 1, responseClass = SnapshotValidation.class)
    public static final int VALIDATE_SNAPSHOT = 204;

    @Route(path = "/inviteFriend", method = 1,
            responseClass = ClaimReferrerReward.class)
    public static final int CLAIM_REFERRER_REWARD = 701;

    @Route(path = "/inviteFriend/referred", method = 1,
            responseClass = ReferredReward.class)
    public static final int CLAIM_REFERRED_REWARD = 702;

    @Route(path = "/inviteFriend/mine", responseClass = MyInviteCode.class)
    public static final int GET_MY_INVITE_CODE = 703;

    /**
     * The value 1000 sits outside the area-based numbering.
     */
    @Route(path = "/accounts/event/install",  method = 1, responseClass = Event.class)
    public static final int EVENT_INSTALL = 1000;

    public static final int LICENSE_FILE = 9100;
}

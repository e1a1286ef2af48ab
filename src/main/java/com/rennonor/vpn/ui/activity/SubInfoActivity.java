/*
 * Runs as a 1x1 pixel window in the top-left corner that listens for a subscription-check
 * broadcast, runs one billing check and then finishes itself. onCreate registers the receiver and
 * builds the BillingProcessor. When billing initializes, it loads owned purchases and sets
 * AdsCacheData.subUSER. On a CHECK_UPDATE broadcast, the receiver compares the live subscription
 * state from the billing library with the cached status string from AppConfiguration. If they
 * disagree, it stores the new status, posts to the server's sub or unsub path through Volley, and
 * on unsubscribe clears the "sub_user_info" MMKV store that recordSub fills with start and end
 * times.
 */
package com.rennonor.vpn.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.utils.config.AppAPI;
import com.rennonor.vpn.utils.config.AppConfiguration;
import com.rennonor.vpn.utils.config.LanguageUtils;
import com.rennonor.vpn.utils.data.GlobalContent;
import com.rennonor.vpn.utils.network.SingleVolleyRequestQueue;
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubInfoActivity extends Activity {

    private static final String TAG = "Billing";


    private static final String MERCHANT_ID = null;
    private static final String LOG_TAG = "iabv3";


    private BillingProcessor bp;
    private boolean readyToPurchase = false;

    /**
     * Filled by getSubInfo with one subscribed flag per SKU; as a field, entries written by
     * earlier calls stay in it between checks.
     */
    private HashMap<String, Boolean> subInfo = new HashMap<>();

    private MsgCheckReceiver msgCheckReceiver;


    /**
     * Broadcast action the receiver is registered for; senders put a CHECK_TYPE int extra to
     * choose between CHECK_UPDATE and CHECK_RESTORE.
     */
    public static final String CHECK_USER_SUB_STATUS = "check_user_sub_status_broadcast";
    public static final String CHECK_TYPE = "check_type";

    /**
     * Also the result when the CHECK_TYPE extra is missing, because onReceive reads it with a
     * default of 0.
     */
    public static final int CHECK_UPDATE = 0;
    public static final int CHECK_RESTORE = 1;

    /**
     * Relative paths appended to AppAPI.API by upDateSubStatus.
     */
    public static final String SUBLINK = "app/v2/user/sub";
    public static final String UNSUBLINK = "app/v2/user/unsub";


    @Override
    public void onDestroy() {
        // Frees the billing connection before unregistering the receiver; unregisterReceiver
        // throws if the receiver is not registered, hence the catch.
        if (bp != null)
            bp.release();

        try {
            if (msgCheckReceiver != null) {
                unregisterReceiver(msgCheckReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language-wrapped context is used only on API 24 and above; older versions keep the
        // plain context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Shrinks the window to one pixel at the top-left corner so the activity is practically
        // invisible while the check runs.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.height = 1;
        lp.width = 1;
        window.setAttributes(lp);
        // The receiver is registered before initBuy assigns bp, so onReceive guards every billing
        // call with a null check on bp.
        msgCheckReceiver = new MsgCheckReceiver();
        IntentFilter checkUpdate=new IntentFilter();
        checkUpdate.addAction(CHECK_USER_SUB_STATUS);
        registerReceiver(msgCheckReceiver, checkUpdate);
        initBuy();
    }

    private void initBuy() {

        // Only logs when the service is missing; the BillingProcessor is still created.
        if (!BillingProcessor.isIabServiceAvailable(SubInfoActivity.this)) {
            Log.d("SUB", "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        bp = new BillingProcessor(SubInfoActivity.this, "YOUR_PLAY_LICENSE_KEY", MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.d(LOG_TAG, "历史");
                // Owned managed products are only logged; only owned subscriptions get their times
                // written by recordSub.
                for (String sku : bp.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions()) {
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                    recordSub(bp.getSubscriptionTransactionDetails(sku), sku);
                }

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d(TAG, "onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Log.d(TAG, "onBillingInitialized");
                // Set once billing is usable; the purchase state is then refreshed and the
                // subscription flag is cached globally.
                readyToPurchase = true;
                bp.loadOwnedPurchasesFromGoogle();
                AdsCacheData.subUSER = isSubedUser(bp);
            }

        });

    }


    public static ArrayList<String> getSubSKUSListUS() {
        // Builds a new list on each call, so callers can change it without touching
        // GlobalContent.subsSKUS.
        ArrayList<String> SKUS = new ArrayList<String>();
        Collections.addAll(SKUS, GlobalContent.subsSKUS);
        return SKUS;
    }


    //查询用户是否订阅成功，如果订阅成功则将订阅ID存放到MMKV中
    //如果遗漏了onProductPurchased的回调，也可以时常调用该方法进行订阅状态检测并且记录到MMKV中
    public boolean isSubedUser(BillingProcessor billingProcessor) {

        // Checks SKUs in list order and stops at the first active one, saving it as "sub_key" and
        // recording its times. If none is active it returns false and leaves the MMKV store as it
        // is.
        ArrayList<String> subsSKUS = getSubSKUSListUS();
        billingProcessor.loadOwnedPurchasesFromGoogle();
        for (String sku : subsSKUS) {
            boolean ret = billingProcessor.isSubscribed(sku);
            Log.d(TAG, ret + "----" + sku);
            if (ret) {
                MMKV subscribe=MMKV.mmkvWithID("sub_user_info");
                subscribe.encode("sub_key", sku);
                recordSub(billingProcessor.getSubscriptionTransactionDetails(sku), sku);
                return true;
            }
        }
        return false;
    }

    private void recordSub(TransactionDetails skuDetails, String sku) {
        Calendar calendar = Calendar.getInstance();
        // The start time is the purchase time of the transaction, in epoch milliseconds.
        long startTimeLong = skuDetails.purchaseInfo.purchaseData.purchaseTime.getTime();
        calendar.setTimeInMillis(startTimeLong);

        MMKV store=MMKV.mmkvWithID("sub_user_info");

        // start_time is written only while absent or zero, so the first recorded purchase time
        // stays until the store is cleared on unsubscribe.
        if (store.decodeLong("start_time", 0L) == 0L) {
            store.encode("start_time", startTimeLong);
        }

        // The end time is the purchase time plus a fixed day count for each known SKU; for
        // example, a purchase at time T on the yearly SKU gives T plus 365 days. A SKU not listed
        // here leaves end_time unchanged.
        switch (sku) {
            case "freevpnplus.5.99.month.0grace":
                calendar.add(Calendar.DAY_OF_YEAR, 30);
                store.encode("end_time", calendar.getTimeInMillis());
                break;
            case "freevpnplus.29.99.year.0grace":
                calendar.add(Calendar.DAY_OF_YEAR, 365);
                store.encode("end_time", calendar.getTimeInMillis());
                break;
            case "freevpnplus.3.99.week.0grace":
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                store.encode("end_time", calendar.getTimeInMillis());
                break;
        }
    }

    /**
     * Refreshes purchases, then writes the current flag for every configured SKU into the shared
     * subInfo map and returns that same map.
     */
    public HashMap<String, Boolean> getSubInfo(BillingProcessor billingProcessor) {

        ArrayList<String> subsSKUS = getSubSKUSListUS();
        billingProcessor.loadOwnedPurchasesFromGoogle();
        for (String sku : subsSKUS) {
            boolean ret = billingProcessor.isSubscribed(sku);
            subInfo.put(sku, ret);
            Log.d(TAG, ret + sku);
        }
        return subInfo;
    }


    private void upDateSubStatus(String subLink, String subscribeId) {

        // The body carries the device id and app id, plus subscribeId only when it is non-null;
        // the unsubscribe call passes null, so the key is left out.
        String userId = GetSomeUniqueKeys.getUniqueId(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", userId);
        map.put("appId", "10016");

        if (subscribeId != null) {
            map.put("subscribeId", subscribeId);
        }
        JSONObject jsonObject = new JSONObject(map);
        String url = AppAPI.API + subLink;
        // Both the response and the error callbacks are empty, so the request's outcome does not
        // affect the local state already written.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, (JSONObject response) -> {
        }, (VolleyError error) -> {
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GetSomeUniqueKeys.getHead();
            }
        };

        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    public class MsgCheckReceiver extends BroadcastReceiver {
        public MsgCheckReceiver() {
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {


            int check_type = intent.getIntExtra(CHECK_TYPE, 0);


            //订阅信息检测
            if (check_type == CHECK_UPDATE) {
                if (bp != null) {
                    // isSubedUser and getSubInfo each reload purchases from the billing library
                    // before they read the subscription state.
                    AdsCacheData.subUSER = isSubedUser(bp);
                    String onLine = AppConfiguration.getSubStatus(RennoNorApplication.applicationContext);
                    HashMap<String, Boolean> userSub = getSubInfo(bp);

                    ArrayList<String> SKUS = getSubSKUSListUS();


                    // The cached status is a string: "NULL" when nothing has been cached yet,
                    // otherwise "true" or "false".
                    if (onLine.equals("NULL")) {
                        // 没有缓存的订阅状态，不做处理
                    } else if (onLine.equals("true")) {


                        if (!userSub.isEmpty()) {
                            boolean userSubDate = false;
                            // Sets the flag if any configured SKU is currently subscribed.
                            for (String sku : SKUS) {
                                if (userSub.get(sku)) {
                                    userSubDate = true;
                                    break;
                                }
                            }
                            //缓存状态为订阅中，但没有任何有效订阅，此时需要更新本地的状态
                            if (!userSubDate) {
                                // Writes "false", the reverse of the cached "true", then reports
                                // the unsubscribe to the server.
                                AppConfiguration.putSubStatus(RennoNorApplication.applicationContext, userSubDate + "");
                                upDateSubStatus(UNSUBLINK, null);
                                // 退订的时候需要将订阅的数据清空
                                MMKV.mmkvWithID("sub_user_info").clear();
                                Log.d("SUBTAG", "退订");
                            }


                        }

                    } else if (onLine.equals("false")) {
                        //缓存状态为退订，此时需要判断是否重新订阅
                        if (!userSub.isEmpty()) {
                            boolean userSubDate = false;
                            for (String sku : SKUS) {
                                if (userSub.get(sku)) {
                                    userSubDate = true;
                                    break;
                                }
                            }
                            //重新订阅后，就需要上报一次状态
                            if (userSubDate) {
                                // Writes "true" and reports the renewed subscription through
                                // SUBLINK with a non-null subscribeId.
                                AppConfiguration.putSubStatus(RennoNorApplication.applicationContext, userSubDate + "");
                                upDateSubStatus(SUBLINK, "");
                                Log.d("SUBTAG", "重新订阅");

                            }
                        }
                    }
                }
            } else {//Google支付后台数据更新
                // Any check type other than CHECK_UPDATE only refreshes the owned purchases.
                if (bp != null) {
                    bp.loadOwnedPurchasesFromGoogle();
                }
            }
            // Runs in every branch, so each broadcast received ends the activity after one check.
            SubInfoActivity.this.finish();
        }
    }
}

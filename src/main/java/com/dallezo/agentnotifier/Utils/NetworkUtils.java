/*
 * Reports the device's connectivity through ConnectivityManager and turns Retrofit failures into
 * an APIResponse that screens can show. getRetrofitErrorResponse classifies the failure and picks
 * a localized fallback message, then makeApiErrorResponse prefers any error JSON the server sent
 * and stamps the status code on the result. Status 700 is assigned for network failures and for
 * failures that are neither network nor HTTP.
 */
package com.dallezo.agentnotifier.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.dallezo.agentnotifier.BuildConfig;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.APIResponse;

import com.google.gson.Gson;
import retrofit2.Response;

@Instrumented
public class NetworkUtils {

    public static final int STATUS_401 = 401;
    public static final int STATUS_500 = 500;
    public static final int STATUS_404 = 404;
    public static final int STATUS_403 = 403;
    public static final int STATUS_422 = 422;
    /**
     * Not an HTTP code; the value this class uses when no HTTP status applies.
     */
    public static final int STATUS_700 = 700;

    /**
     * Returns null when there is no active network, which is why each check below tests for null
     * first.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }


    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    /**
     * Wi-Fi always counts as fast; mobile depends on the radio subtype, with GPRS, EDGE, CDMA,
     * 1xRTT and iDEN slow and the 3G/4G types fast. Any other network type and any unlisted
     * subtype count as slow.
     */
    public static boolean isConnectionFast(int type, int subType) {

        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return false;
            }
        } else {
            return false;
        }
    }


    /**
     * A NETWORK failure gives 700 with the internet-connection message; an HTTP failure keeps its
     * code, with 401 giving sign-in, 404 not-found, 403 unauthorized and any other code
     * server-not-responding. is_short_message picks the short text only for network, 404 and
     * server messages. An HTTP 404 with is_short_message true yields httpCode 404 and
     * error_not_found_short, unless the body supplies its own error.
     */
    public static APIResponse getRetrofitErrorResponse(Context context, RetrofitException error, boolean is_short_message) {
        APIResponse apiResponse = null;
        Response response = error.getResponse();
        RetrofitException.Kind kind = error.getKind();
        if (kind.equals(RetrofitException.Kind.NETWORK)) {
            apiResponse = makeApiErrorResponse(error, response, STATUS_700,
                    (is_short_message ? getString(context, R.string.error_internet_connection_short) :
                            getString(context, R.string.error_internet_connection)));
        } else {
            // An HTTP kind without a response falls through to the generic branch below.
            if (response != null && kind.equals(RetrofitException.Kind.HTTP)) {
                apiResponse = makeApiErrorResponse(error, response, response.code(),
                        (response.code() == 401 ? getString(context, R.string.error_sign_required) : (response.code() == 404 ? (is_short_message ? getString(context, R.string.error_not_found_short) :
                                getString(context, R.string.error_not_found)) : (response.code() == 403 ? getString(context, R.string.error_unauthorized) : (is_short_message ?
                                getString(context, R.string.error_server_not_responding_short) :
                                getString(context, R.string.error_server_not_responding))))));
            } else {
                // In builds with DEBUG_STATUS set, any other kind throws here so the stack trace
                // surfaces; other builds get the generic 700 response.
                if (BuildConfig.DEBUG_STATUS) {
                    throw new IllegalStateException("Invalid API call pls see stacktrace");
                }
                apiResponse = makeApiErrorResponse(error, null, STATUS_700,
                        (is_short_message ? getString(context, R.string.error_server_not_responding_short) :
                                getString(context, R.string.error_server_not_responding)));
            }
        }
        return apiResponse;
    }


    /**
     * The body is read only when it exists and the status is neither 500 nor 403, so those two
     * always get the fallback message. A non-empty server error wins, otherwise message fills it,
     * and httpCode is always overwritten with status_code.
     */
    private static APIResponse makeApiErrorResponse(RetrofitException error, Response response, int status_code, String message) {
        APIResponse apiErrorResponse = null;
        try {
            if (response != null && response.errorBody() != null && status_code != STATUS_500 && status_code != STATUS_403) {
               Gson gson = new Gson();
                // string() consumes the OkHttp body, so it can be read only once per response.
                String errorJson = response.errorBody().string();
                apiErrorResponse = GsonInstrumentation.fromJson(gson, errorJson, APIResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (apiErrorResponse == null) {
            apiErrorResponse = new APIResponse();
        }
        if (TextUtils.isEmpty(apiErrorResponse.error)) {
            apiErrorResponse.error = message;
        }
        apiErrorResponse.httpCode = status_code;
        return apiErrorResponse;
    }


    private static String getString(Context context, int resourceId) {
        return context.getResources().getString(resourceId);
    }

}

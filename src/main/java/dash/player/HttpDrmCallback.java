/*
 * Gets DRM keys either by handing requests to another callback or, in wrapped mode, by posting a
 * token to a license URL and decoding the Base64 license from the JSON reply. Failures are
 * rethrown as n0_2 carrying a LicenseException that records whether provisioning or a key request
 * failed, the server's code, message and HTTP status, and whether a retry is worthwhile;
 * LicenseLoadErrorPolicy reads that flag. Provisioning is always delegated.
 */
package dash.player;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import auth.AuthInfo;

import b2.m_2;

import config.PlaybackConfig;

import e1.k_2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import o1.f0_2;
import o1.l0_2;
import o1.n0_2;

import org.json.JSONException;
import org.json.JSONObject;

import util.PlayerUtils;

public class HttpDrmCallback implements o1.m0_2 {

    /**
     * b reports PROVISION failures and a reports KEY failures.
     */
    enum LicenseRequestType {
        PROVISION, KEY
    }

    public static class LicenseException extends IOException {

        public final LicenseRequestType type;
        public final int errorCode;
        public final int httpStatus;
        public final String errorMessage;
        public final boolean retriable;

        LicenseException(final LicenseRequestType type, final int errorCode,
                         final String errorMessage, final int httpStatus, final Throwable cause) {
            super(cause);
            this.type = type;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.httpStatus = httpStatus;
            // Only a positive server code marks a failure final: a 403 with {"code":1003} gives
            // false, while a 500 or a 403 without a code keeps -1 and stays retriable.
            retriable = errorCode <= 0;
        }

        /**
         * Used for transport and parse failures, which carry no server code and so are always
         * retriable.
         */
        LicenseException(final LicenseRequestType type, final Throwable cause) {
            this(type, -1, null, -1, cause);
        }
    }

    /**
     * Receives the raw body and the round-trip time in ms of each successful wrapped license
     * request.
     */
    public interface LicenseTimingListener {
        void onLicenseTiming(String response, long duration);
    }

    private final Context context;
    private final String licenseUrl;
    private final LicenseTimingListener timingListener;
    /**
     * When true the license server is called directly; otherwise key requests go to
     * wrappedCallback.
     */
    private final boolean wrapped;
    private final boolean licenseDisabled;
    private final PlaybackConfig tokenConfig;
    private final AuthInfo authInfo;
    private final o1.m0_2 wrappedCallback;
    /**
     * Extra data built into the token; null when the shorter constructor is used.
     */
    private String customData = null;

    public HttpDrmCallback(final Context context, final boolean licenseDisabled,
                           final boolean wrapped, final PlaybackConfig tokenConfig,
                           final AuthInfo authInfo, String licenseUrl,
                           o1.m0_2 wrappedCallback, final LicenseTimingListener timingListener) {
        // Wrapped mode needs a config to build the token and a URL to send it, so their absence is
        // rejected at construction.
        if (wrapped && (tokenConfig == null || PlayerUtils.isEmpty(licenseUrl))) {
            throw new IllegalArgumentException("invalid wrapped params");
        }
        this.context = context;
        this.licenseDisabled = licenseDisabled;
        this.licenseUrl = licenseUrl;
        this.wrapped = wrapped;
        this.tokenConfig = tokenConfig;
        this.authInfo = authInfo;
        this.wrappedCallback = wrappedCallback;
        this.timingListener = timingListener;
    }

    /**
     * Same as the first constructor, plus customData.
     */
    public HttpDrmCallback(Context context, boolean licenseDisabled, boolean wrapped,
                           PlaybackConfig tConfig,
                           AuthInfo authInfo, String licenseUrl,
                           o1.m0_2 wrappedCallback,
                           LicenseTimingListener timingListener, String customData) {
        if (wrapped && (tConfig == null || PlayerUtils.isEmpty(licenseUrl))) {
            throw new IllegalArgumentException("invalid wrapped params");
        }
        this.context = context;
        this.licenseDisabled = licenseDisabled;
        this.licenseUrl = licenseUrl;
        this.wrapped = wrapped;
        this.tokenConfig = tConfig;
        this.authInfo = authInfo;
        this.wrappedCallback = wrappedCallback;
        this.timingListener = timingListener;
        this.customData = customData;
    }

    /**
     * Any 2xx reads the normal stream and every other status the error stream; lines are joined
     * with no separator.
     */
    private static String readResponse(final HttpURLConnection connection) throws IOException {
        InputStream stream;
        StringBuilder response = new StringBuilder();

        // Compares the first digit as text, so 200 and 204 both read the normal stream.
        if (String.valueOf(connection.getResponseCode()).startsWith("2")) {
            stream = new BufferedInputStream(connection.getInputStream());
        } else {
            stream = new BufferedInputStream(connection.getErrorStream());
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            stream.close();
        }

        return response.toString();
    }

    @Override
    public byte[] a(UUID uuid, f0_2.a_2 request) throws n0_2 {
        // With licenses disabled every key request fails at once without network use, and the
        // cause is an l0_2 rather than a LicenseException.
        if (licenseDisabled) {
            throw new n0_2(
                    new k_2.b_2().i(Uri.EMPTY).a(),
                    Uri.EMPTY,
                    new HashMap<>(),
                    0L,
                    new l0_2());
        }
        try {
            if (!wrapped) {
                // Unwrapped mode hands the key request to wrappedCallback unchanged.
                return wrappedCallback.a(uuid, request);
            }
            final JSONObject json = new JSONObject();
            // Built from the fixed tag "wv", the config, customData, authInfo and request.a(); the
            // posted body is only {"token": ...}.
            final String token = PlayerUtils.createToken(context, "wv", tokenConfig, customData, authInfo, request.a());
            json.put("token", token);

            final String jsonStr = json.toString();
            // Timing covers the POST and reading the body, and is reported only on success, before
            // the reply is parsed.
            final long start = System.currentTimeMillis();
            final String response = postLicenseRequest(jsonStr);
            final long duration = System.currentTimeMillis() - start;
            if (timingListener != null) {
                timingListener.onLicenseTiming(response, duration);
            }
            JSONObject respJson = new JSONObject(response);
            String encodedLicense = respJson.getString("license");
            return Base64.decode(encodedLicense, Base64.NO_WRAP);

        } catch (LicenseException e) {
            // The exception already holds the server's code and status, so it is passed on as is;
            // this catch must precede the IOException one because LicenseException is an
            // IOException.
            throw new n0_2(
                    new k_2.b_2().i(Uri.EMPTY).a(),
                    Uri.EMPTY,
                    new HashMap<>(),
                    0L,
                    e);
        } catch (IOException | JSONException e) {
            // Other I/O and JSON errors become a KEY LicenseException with code -1, so they count
            // as retriable.
            throw new n0_2(
                    new k_2.b_2().i(Uri.EMPTY).a(),
                    Uri.EMPTY,
                    new HashMap<>(),
                    0L,
                    new LicenseException(LicenseRequestType.KEY, e));
        }
    }

    /**
     * Ignores licenseDisabled and wrapped; provisioning always goes to wrappedCallback.
     */
    @Override
    public byte[] b(UUID uuid, f0_2.d_2 request) throws n0_2 {
        try {
            return wrappedCallback.b(uuid, request);
        } catch (n0_2 e) {
            final LicenseException licenseException =
                    new LicenseException(LicenseRequestType.PROVISION, e);
            // Keeps the delegate's four request details and replaces only the cause with a
            // PROVISION LicenseException.
            throw new n0_2(e.j, e.k, e.l, e.m, licenseException);
        } catch (Exception e) {
            throw new n0_2(
                    new k_2.b_2().i(Uri.EMPTY).a(),
                    Uri.EMPTY,
                    new HashMap<>(),
                    0L,
                    new LicenseException(LicenseRequestType.PROVISION, e));
        }
    }

    /**
     * Overridable transport; only 200 returns the body, and any other status, including other 2xx,
     * throws a LicenseException with that status.
     */
    protected String postLicenseRequest(final String reqToken) throws IOException {
        String response;
        Throwable cause = null;
        String errorMessage = null;
        int errorCode = -1;
        HttpURLConnection connection = (HttpURLConnection) new URL(licenseUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");

        // The body is written and closed before the status is read.
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        out.write(reqToken);
        out.flush();
        out.close();

        connection.connect();
        final int httpCode = connection.getResponseCode();
        response = readResponse(connection);
        if (httpCode == HttpURLConnection.HTTP_OK) {
            return response;
        } else {
            try {
                // Only a 403 body is parsed for code and message; other statuses keep code -1 and
                // a null message.
                if (httpCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.has("code")) {
                        errorCode = responseJson.getInt("code");
                    }
                    if (responseJson.has("message")) {
                        errorMessage = responseJson.getString("message");
                    }
                }
            } catch (JSONException | NullPointerException e) {
                // The parse failure becomes the cause instead of being thrown, so the HTTP status
                // still reaches the caller.
                cause = e;
            }
            throw new LicenseException(LicenseRequestType.KEY, errorCode, errorMessage, httpCode, cause);
        }
    }

    // Stops retrying license loads that the server rejected with an error code.
    public static final class LicenseLoadErrorPolicy extends b2.k_2 {

        @Override
        public long d(final m_2.c_2 loadErrorInfo) {
            // Only a positive code, which only a 403 body can supply, reaches this branch; every
            // other failure uses the base policy.
            if (loadErrorInfo.c instanceof LicenseException
                    && !((LicenseException) loadErrorInfo.c).retriable) {
                return -9223372036854775807L;
            }
            return super.d(loadErrorInfo);
        }
    }

}

/*
 * Maps the numeric error codes the player raises to fixed English messages. Any code without a
 * case falls back to "Error " followed by the number, so the result is never null.
 */
package api;

/**
 * The message of each error code the player raises.
 */
public final class ErrorMessages {

    private ErrorMessages() {}

    public static String forCode(int code) {
        switch (code) {
            case 1202: return "Playback stopped: a debugging bridge is enabled";
            case 1203: return "The media engine is not available";
            case 1250: return "Unknown DRM error";
            case 1251: return "DRM scheme not supported";
            case 1253: return "Device is not provisioned";
            case 2005: return "License request refused";
            case 3100: return "Invalid playback info";
            case 4101: return "Invalid license info";
            // In the 51xx cases the last digit follows one pattern per request kind, as media,
            // meta and manifest show: 0 could not be loaded or unexpected, 2 refused, 3 server
            // error, 4 failed. A new kind should keep it.
            case 5110: return "Media could not be loaded";
            case 5112: return "Media request refused";
            case 5113: return "Media server error";
            case 5114: return "Media request failed";
            case 5120: return "Unexpected meta answer";
            case 5122: return "Meta request refused";
            case 5123: return "Meta server error";
            case 5124: return "Meta request failed";
            case 5130: return "Manifest could not be loaded";
            case 5132: return "Manifest request refused";
            case 5133: return "Manifest server error";
            // License failures appear in two places: 2005 for a refused request, and 5150 to 5153
            // for failed requests and server errors.
            case 5150: return "License request failed";
            case 5151: return "License server not reachable";
            case 5152: return "License server error";
            case 5153: return "License request failed with an HTTP error";
            case 5160: return "Downloaded media could not be read";
            case 5161: return "Downloaded media is missing";
            // The 61xx cases cover renderer, decoder, parsing, DRM, key, provisioning and
            // decryption failures; provisioning codes are split between 6176 to 6181 and 6197 to
            // 6198.
            case 6101: return "Unexpected playback error";
            case 6120: return "Renderer error";
            case 6121: return "Video surface error";
            case 6122: return "Decoder could not be initialised";
            case 6130: return "Media could not be parsed";
            case 6151: return "DRM could not be opened";
            case 6155: return "DRM state error";
            case 6156: return "MediaDrm state error";
            case 6157: return "MediaDrm was reset";
            case 6161: return "DRM resource busy";
            case 6163: return "Media crypto error";
            case 6164: return "Denied by the license server";
            case 6166: return "Key request could not be made";
            case 6172: return "Key response could not be handled";
            case 6176: return "Provision request could not be made";
            case 6177: return "Provisioning failed";
            case 6178: return "Provisioning refused";
            case 6179: return "Provisioning server error";
            case 6181: return "Provision response could not be handled";
            case 6186: return "Keys could not be restored";
            case 6187: return "Keys expired";
            case 6190: return "No decryption key";
            case 6191: return "Decryption key expired";
            case 6192: return "Decryption resource busy";
            case 6193: return "Insufficient output protection";
            case 6194: return "Decryption session not opened";
            case 6196: return "Decryption error";
            case 6197: return "Provisioning failed with an HTTP error";
            case 6198: return "Provisioning server not reachable";
            // Unknown codes still get a message: 9999 gives "Error 9999", and a negative code
            // keeps its sign.
            default: return "Error " + code;
        }
    }
}

/*
 * Builds short hash strings from the app's own package name and signing signatures. It wraps a
 * Context, so getPackageName and getPackageManager work on that context. getAppSignatures reads
 * the signatures, and the private hash method turns each "package signature" pair into an
 * 11-character Base64 string.
 */
package com.norsavan.book;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes short hashes of the app's package name and signatures.
 */
public class AppSignatureHelper extends ContextWrapper {
    public static final String TAG = AppSignatureHelper.class.getSimpleName();

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Get all the app signatures for the current package
     *
     * @return one hash per signature of the current package
     */
    public ArrayList<String> getAppSignatures() {
        // The list stays empty if the signature lookup fails, and it holds one entry per signature
        // that hashed successfully.
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            // Get all package signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            // GET_SIGNATURES fills the signatures array, which may hold more than one entry, and
            // each entry is hashed separately.
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                // hash returns null only when SHA-256 is unavailable, and such entries are
                // skipped.
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));

                }

            }
        } catch (Exception e) {
            // Any failure, not only a missing package, is logged here and ends the loop, so the
            // entries gathered so far are still returned.
            Log.e(TAG, "Package not found", e);
        }

        return appCodes;

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String hash(String packageName, String signature) {
        // The hashed input is the package name, one space, then the signature's character form.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();
            // Keep the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // Encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // The 9 kept bytes encode to 12 Base64 characters (3 groups of 3 bytes, 4 characters
            // each), and only the first 11 are returned.
            base64Hash = base64Hash.substring(0, 11);

            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No Such Algorithm Exception", e);
        }
        // Reached only after NoSuchAlgorithmException, and the caller skips this null.
        return null;
    }
}

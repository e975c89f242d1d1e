/*
 * Computes a short hash over the package name and each signing certificate of the app and logs
 * each one. A failed package lookup gives an empty list, and a missing SHA-256 skips that entry,
 * instead of throwing.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app's 11-character hashes (package name and signing certificate) that a
 * verification SMS must carry to be handed to this app, and logs them.
 */
public class AppSignatureHelper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();
    private static final int HASH_LENGTH = 11;

    public static ArrayList<String> getAppSignatures(Context context) {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // The certificate goes in as its hex text form.
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        hashes.add(hash);
                        Log.d(TAG, "App hash: " + hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + e.getMessage());
        }
        // Empty when the package lookup fails or no hash could be made.
        return hashes;
    }

    private static String hash(String packageName, String signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Package name and certificate text are joined by one space and hashed as UTF-8 bytes.
            digest.update((packageName + " " + signature).getBytes(Charset.forName("UTF-8")));
            // Keeps the first 9 of the 32 digest bytes; 9 bytes are 72 bits, which base64 encodes
            // as exactly 12 characters with no padding.
            byte[] truncated = Arrays.copyOfRange(digest.digest(), 0, 9);
            String base64 = Base64.encodeToString(truncated, Base64.NO_PADDING | Base64.NO_WRAP);
            // Of those 12 characters the first 11 are kept.
            return base64.substring(0, HASH_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No SHA-256: " + e.getMessage());
            return null;
        }
    }
}

/*
 * Encrypts and decrypts password strings with a DES key derived from a user-supplied string. The
 * constructor appends a fixed suffix, hashes the result with SHA-256 and builds the key from it.
 * EncryptPassword and DecryptPassword share that key, so text round-trips only between helpers
 * built from the same user string. Results travel as Base64 text, and every caught failure is
 * logged and yields an empty string.
 */
package com.zenvinor.myControl.android;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptionHelper
{
    /**
     * Stays null if the constructor's key setup fails.
     */
    private SecretKey key;
    /**
     * A fixed suffix appended before hashing. Changing it changes every derived key, and values
     * stored under the old key would then no longer decrypt.
     */
    private static final String randomString = "opuj1vu3J6";

    /**
     * This method will hash the string passed to it using SHA-256 transform for security.
     * This should be used as the secret for the DES encryptor.
     *
     * @param userString      The string that is entered by the user.
     */
    public EncryptionHelper(String userString)
    {
        try {
            userString += randomString;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes() with no argument uses the platform default charset here.
            digest.update(userString.getBytes());
            String hashedUserString = new String(digest.digest());

            // DESKeySpec reads only the first 8 bytes of the array as key material.
            DESKeySpec sharedSecret = new DESKeySpec(hashedUserString.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(sharedSecret);
        } catch (InvalidKeyException invKey) {
            Logger.Error(invKey + " " + Log.getStackTraceString(invKey));
        } catch (NoSuchAlgorithmException noAlg) {
            Logger.Error(noAlg + " " + Log.getStackTraceString(noAlg));
        } catch (InvalidKeySpecException invKeySpec) {
            Logger.Error(invKeySpec + " " + Log.getStackTraceString(invKeySpec));
        }
    }

    /**
     * This method will encrypt the password passed to it using DES.
     * The key is generated in the constructor.
     *
     * @param password      The string with the password that should be encrypted.
     *
     * @return              The encrypted string.
     */
    public String EncryptPassword(String password)
    {
        byte[] encryptedPassword;
        byte[] unencrypedPassword = password.getBytes(StandardCharsets.UTF_8);
        try {
            // Get an encryptor object that will use the DES scheme and force it to encrypt.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Encrypt the password
            encryptedPassword = cipher.doFinal(unencrypedPassword);
            // Convert to string
            return Base64.encodeToString(encryptedPassword, Base64.DEFAULT);
        } catch (NoSuchPaddingException noPadding) {
            Logger.Error(noPadding + " " + Log.getStackTraceString(noPadding));
        } catch (NoSuchAlgorithmException noAlg) {
            Logger.Error(noAlg + " " + Log.getStackTraceString(noAlg));
        } catch (InvalidKeyException invKey) {
            Logger.Error(invKey + " " + Log.getStackTraceString(invKey));
        } catch (BadPaddingException badPad) {
            Logger.Error(badPad + " " + Log.getStackTraceString(badPad));
        } catch (IllegalBlockSizeException illBlock) {
            Logger.Error(illBlock + " " + Log.getStackTraceString(illBlock));
        }
        return "";
    }

    /**
     * This method will decrypt the password passed to it using DES.
     * The key is generated in the constructor.
     *
     * @param password      The string with the password that should be decrypted
     *
     * @return              The unencrypted string.
     */
    public String DecryptPassword(String password)
    {
        // Malformed Base64 throws IllegalArgumentException, which none of the catches below
        // handle.
        byte[] encryptedPassword = Base64.decode(password, Base64.DEFAULT);
        byte[] unencryptedPassword;

        try {
            // Get an encryptor object that will use the DES scheme and force it to decrypt.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            unencryptedPassword = cipher.doFinal(encryptedPassword);
            return new String(unencryptedPassword, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException noAlg) {
            Logger.Error(noAlg + " " + Log.getStackTraceString(noAlg));
        } catch (NoSuchPaddingException noPad) {
            Logger.Error(noPad + " " + Log.getStackTraceString(noPad));
        } catch (InvalidKeyException invKey) {
            Logger.Error(invKey + " " + Log.getStackTraceString(invKey));
        } catch (IllegalBlockSizeException illBlock) {
            Logger.Error(illBlock + " " + Log.getStackTraceString(illBlock));
        } catch (BadPaddingException badPad) {
            Logger.Error(badPad + " " + Log.getStackTraceString(badPad));
        }
        // An empty return cannot be told apart from a decrypted empty password.
        return "";
    }
}

/*
 * Encrypts strings with an RSA public key through static calls backed by one lazily created RSA
 * holder. SetRSAKey parses a hex modulus and exponent into a public key, and Encrypt uses that key
 * with PKCS#1 padding and returns the ciphertext as lowercase hex. SetRSAKey must run before
 * Encrypt so that a key is present. Failures are logged: Encrypt then returns an empty string, and
 * a failed SetRSAKey leaves the earlier key in place.
 */
package com.zenvinor.myControl.android;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAEncrypt {

    public static void SetRSAKey(String modulus, String exponent){
        RSAEncrypt.RSA rsa = getInstance();
        rsa.setPublicKey(modulus, exponent);
    }

    public static String Encrypt(String message){
        RSAEncrypt.RSA rsa = getInstance();
        return rsa.encrypt(message);
    }

    /**
     * Shared by both static methods, so a key set once is used by every later Encrypt.
     */
    private static RSA instance;
    private static RSA getInstance(){

        if ( instance == null){
            instance = new RSA();
        }
        return instance;
    }

    static private class RSA
    {

        PublicKey publicKey;

        void setPublicKey(String modulus, String exponent){

            try {
                // Both strings are read as hex, so an exponent of "10001" becomes 65537.
                BigInteger modulusBig = new BigInteger(modulus, 16);
                BigInteger exponentBig = new BigInteger(exponent, 16);
                KeyFactory keyFac = KeyFactory.getInstance("RSA");
                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulusBig, exponentBig);
                // If parsing throws, publicKey keeps its previous value, which is null if no key
                // was ever set.
                publicKey = keyFac.generatePublic (keySpec);
            } catch (NoSuchAlgorithmException e) {
                Logger.Error(e.getMessage());
            } catch (InvalidKeySpecException e) {
                Logger.Error(e.getMessage());
            }
        }
        String encrypt(String cleartext)
        {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // getBytes uses the platform default charset, and the input must fit one RSA
                // block; a 2048-bit key gives 256 output bytes, or 512 hex characters.
                byte[] plain = cipher.doFinal(cleartext.getBytes());
                StringBuilder sb = new StringBuilder(plain.length * 2);
                for (byte b : plain) {
                    // %02x on a byte yields two hex digits, with negatives taken as unsigned, so
                    // -1 becomes "ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchPaddingException e) {
                Logger.Error(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Logger.Error(e.getMessage());
            } catch (InvalidKeyException e) {
                Logger.Error(e.getMessage());
            } catch (IllegalBlockSizeException e) {
                Logger.Error(e.getMessage());
            } catch (BadPaddingException e) {
                Logger.Error(e.getMessage());
            }

            // Reached only after one of the caught exceptions has been logged.
            return "";
        }
    }
}

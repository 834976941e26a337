/*
 * Encrypts and decrypts byte arrays with AES, using a raw key supplied on each call. Every call
 * builds its own key spec and Cipher, so no state is kept between calls or shared across them.
 */
package com.ixveto.socksiptunnel.utis;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Cifrado {

      public String Decrypt(byte[] skeyBytes, byte[] encryptedBytes) throws  BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
        // The key must be 16, 24 or 32 bytes long for AES, or init throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(skeyBytes, "AES");
        Cipher cipher = null;
        try {
            // The bare "AES" transformation leaves the mode and padding to the provider default.
            // Output from Encrypt therefore matches Decrypt only under the same provider defaults.
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encryptedBytes);
        // The plaintext bytes are decoded with the platform default charset.
        return new String(decrypted);
    }

    /**
     * Metodo que encripta una cadena de texto.
     */
    public byte[] Encrypt(byte[] skeyBytes, byte[] textBytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec skeySpec = new SecretKeySpec(skeyBytes, "AES");
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(textBytes);
    }


}

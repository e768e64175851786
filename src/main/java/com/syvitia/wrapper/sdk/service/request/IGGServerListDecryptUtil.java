/*
 * Turns a string of paired base-62 characters back into plain-text server-list data. decrypt
 * converts the text to bytes, then reads an RSA public key hidden in the lowest bits of the colour
 * channels of a bundled PNG asset. It builds the key from that text and decrypts the bytes in
 * modulus-sized blocks. The pixel cursor in pixelCol and pixelRow is shared between decryptRSAPKey
 * and incrementPixel, so one instance serves one call at a time. Failures are logged and give an
 * empty or null result rather than an exception.
 */
package com.syvitia.wrapper.sdk.service.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.syvitia.wrapper.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 服务器列表解密
 */

public class IGGServerListDecryptUtil {

    private static final String TAG = "ServerListDecrypt";
    /**
     * Column and row of the next pixel to read; decryptRSAPKey resets both to zero before each key
     * extraction.
     */
    private int pixelCol;
    private int pixelRow;

    /**
     * Moves the cursor one pixel along a row and wraps to the start of the next row at width; with
     * width 4, column 3 of row 0 becomes column 0 of row 1.
     */
    private void incrementPixel(int width) {
        pixelCol++;
        if (pixelCol == width) {
            pixelCol = 0;
            pixelRow++;
        }
    }

    /**
     * Returns "" when any step throws, because strval starts empty. If the key text cannot be
     * turned into a public key, decryptByRSA receives null and the result is null instead.
     */
    public String decrypt(Context context, String strInfo) {
        String strval = "";
        try {
            // 将configinfo转换为2进制数组
            byte[] configinfo = encryptDataToBinary(strInfo);
            // 还原RSA的key；
            String key = decryptRSAPKey(context);
            // 将key转换为公钥
            RSAPublicKey serverPublicKey = createPublicKey(key);
            // 服务器列表解密
            strval = decryptByRSA(configinfo, serverPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strval;
    }

    private String decryptRSAPKey(Context context) {
        // The cursor fields outlive a call, so they are reset here so that a second call on the
        // same instance starts again at the top-left pixel.
        pixelCol = 0;
        pixelRow = 0;
        try {
            String keyName = "iggsdk_icon.png";
            InputStream is = context.getAssets().open(keyName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap img = BitmapFactory.decodeStream(is);
            // Copies into an ARGB_8888 bitmap, so each colour channel read below is an 8-bit value
            // whose lowest bit carries the data.
            img = img.copy(Bitmap.Config.ARGB_8888, true);
            long toRead = 0;
            // The header is 64 bits, taken three per pixel from the red, blue and green channels
            // in that order, with the cursor moving on after each green bit. The bits are ORed
            // into toRead, which the body loop uses as the number of key bytes that follow.
            for (int i = 0; i < 64; i++) {
                if (i % 3 == 0) {
                    if ((Color.red(img.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                        toRead |= (1 << 63 - i);
                    }
                } else if (i % 3 == 1) {
                    if ((Color.blue(img.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                        toRead |= (1 << 63 - i);
                    }
                } else { // i % 3 == 2
                    if ((Color.green(img.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                        toRead |= (1 << 63 - i);
                    }
                    // By the end of i = 62 this has run 21 times, so bit 63 comes from the red
                    // channel of the 22nd pixel.
                    incrementPixel(img.getWidth());
                }
            }

            Log.v(TAG, "numBytes:" + toRead);
            Log.v(TAG, "got number of bytes from overhead");
            // Skips the unused blue and green channels of that 22nd pixel, so the body starts on a
            // fresh pixel.
            incrementPixel(img.getWidth());
            // pixelCount runs across bytes instead of restarting for each byte, so one byte's bits
            // can straddle pixels; 3 bytes use 24 bits, exactly 8 pixels.
            int pixelCount = 0;
            for (int i = 0; i < toRead; i++) {
                int r = 0;
                // Bits arrive most significant first: k = 7 fills bit 7 of r, and k = 0 fills bit
                // 0.
                for (int k = 7; k >= 0; k--) {
                    if (pixelCount % 3 == 0) {
                        if ((Color.red(img.getPixel(pixelCol, pixelRow)) & 0x1) == 1)
                            r |= (1 << k);
                    } else if (pixelCount % 3 == 1) {
                        if ((Color.blue(img.getPixel(pixelCol, pixelRow)) & 0x1) == 1)
                            r |= (1 << k);
                    } else {
                        if ((Color.green(img.getPixel(pixelCol, pixelRow)) & 0x1) == 1)
                            r |= (1 << k);
                        incrementPixel(img.getWidth());
                    }
                    pixelCount++;
                }
                out.write(r);
            }
            Log.v(TAG, "RSAPKey:" + out.toString());
            // The collected bytes become text in the platform default charset, the Base64 key text
            // that createPublicKey expects.
            return out.toString();
        } catch (Exception e) {
            // Any failure, such as a missing asset or getPixel reading past the image edge, is
            // logged and leads to the empty string below.
            Log.e(TAG, "exception", e);
        }
        return "";
    }

    /*
     * 密文字符: 0-9 a-z A-Z
     */
    private int charToInt(char c) {
        // Maps one ciphertext character to 0–61: '0'–'9' give 0–9, 'a'–'z' give 10–35, 'A'–'Z'
        // give 36–61, and any other character gives 0.
        if (c <= '9' && c >= '0') {
            return c - '0';
        } else if (c <= 'z' && c >= 'a') {
            return c - 'a' + 10;
        } else if (c >= 'A' && c <= 'Z') {
            return c - 'A' + 36;
        }
        return 0;
    }

    private byte[] encryptDataToBinary(String strInfo) {
        // Each pair of characters yields one byte, so a trailing odd character is ignored; "1A2a"
        // gives two bytes.
        byte[] output = new byte[strInfo.length() / 2];
        for (int i = 0; i < strInfo.length() / 2; i++) {
            output[i] = convertToByte(strInfo.charAt(i * 2), strInfo.charAt(i * 2 + 1));
        }
        return output;
    }

    private byte convertToByte(char ch1, char ch2) {
        // Reads the pair as a two-digit base-62 number and keeps its low 8 bits. "1A" is 1*62+36 =
        // 98, and "2a" is 2*62+10 = 134, which is stored as the byte -122.
        return (byte) (charToInt(ch1) * 62 + charToInt(ch2));
    }

    private RSAPublicKey createPublicKey(String key) {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // The key text is Base64 of an X.509 SubjectPublicKeyInfo structure; any decoding or
            // parsing error makes this method return null.
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.decode(key));
            return (RSAPublicKey) kf.generatePublic(pubKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String decryptByRSA(byte[] data, RSAPublicKey relKey) throws Exception {
        String result = null;
        if (relKey != null) {
            Cipher ciph = null;
            // Decrypts with the public key under PKCS#1 v1.5 padding, one block per modulus-sized
            // chunk of input.
            ciph = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            ciph.init(Cipher.DECRYPT_MODE, relKey);
            byte[] buffer = rsaSplitCodec(ciph, data, relKey.getModulus().bitLength());
            // The bytes become text in the platform default charset.
            result = new String(buffer);
        }
        return result;
    }

    private static void printHexString(byte[] b) {
        StringBuilder figureString = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            figureString.append(hex.toUpperCase() + " ");
        }
    }

    private byte[] rsaSplitCodec(Cipher ciph, byte[] srcBytes, int keySize) {
        // The block length in bytes equals the modulus length, so a 2048-bit key gives 256-byte
        // blocks, and 512 input bytes take two doFinal calls.
        int maxBlock = keySize / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] buff;
        int i = 0;
        try {
            while (srcBytes.length > offSet) {
                // Full blocks are passed while more than maxBlock bytes remain; the last block
                // takes whatever is left.
                if (srcBytes.length - offSet > maxBlock) {
                    buff = ciph.doFinal(srcBytes, offSet, maxBlock);
                } else {
                    buff = ciph.doFinal(srcBytes, offSet, srcBytes.length - offSet);
                }
                out.write(buff, 0, buff.length);
                i++;
                // The offset is recomputed from the block count, so after i blocks the next one
                // starts at i*maxBlock.
                offSet = i * maxBlock;
            }
        } catch (Exception e) {
            // A cipher error on any block aborts the whole result; the wrapped exception reaches
            // decrypt's catch, which returns "".
            throw new RuntimeException("加解密阀值为[" + maxBlock + "]的数据时发生异常", e);
        }
        byte[] resultBytes = out.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so an IOException here is ignored.
            out.close();
        } catch (IOException e) {
            // Ignore
        }
        return resultBytes;
    }
}

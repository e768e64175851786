/*
 * Turns an XML config document into verified plain text in three stages. It takes the text of the
 * first "data" element, then decrypts it with AES using a key and IV that are themselves recovered
 * by RSA from embedded literals. Finally it checks a version header and an RSA signature over the
 * MD5 of the payload. A failure at any stage returns null; only a payload with version 1 and a
 * valid signature is returned.
 */
package com.garbelix.operations.migrate.familyurl;

import com.garbelix.aws.util.StringInputStream;
import com.garbelix.operations.migrate.utils.AESUtils;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.RSAUtil;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AdaptedVersionParser implements IParser {
    public static final String TAG = "AdaptedVersionParser";
    public static final int VERSION = 1;

    @Override
    public String parse(String configStr) {
        String data = "";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE，防止外部实体注入
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持该特性时沿用默认配置
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            Document document = db.parse(new StringInputStream(configStr));
            NodeList items = document.getElementsByTagName("data");
            if (items == null || items.getLength() == 0) {
                LogUtils.e(TAG, "parse config Xml error, not found data element.");
                return null;
            }
            // Only the first "data" element is used, reading the value of its first child node
            // with surrounding whitespace trimmed.
            data = items.item(0).getFirstChild().getNodeValue();
            data = data.trim();
        } catch (Exception e) {
            LogUtils.e(TAG, "parse config Xml error.", e);
        }

        //解密
        String rsaKey;
        // The AES key comes from RSA decryption; a failure here returns null before any AES work.
        try {
            rsaKey = RSAUtil.decryptWithRSA("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvy+yNAQqsGvvmx9QUqM8xmZ6dmzTln6ByDIE2NdPop+oAplXTPTqlauXNYVpzkFFmXv2VRyZzRwQ3q2Re42w34+leleBhNCSUsO/27aNtYAFRdaiy/w2VTS776F2xTPPq79tzPT6Dgp4kbLO2+DZ+W8lZWjUYyGf8YGkR3O9n7aXaSJ/DWqPeYzyoSvkhrrKQ0UdrvuvPuHLgTRQQnFV2SW7AF2m09rYAd1BRljoEC99TIJ5o97nSEiGTDFwEg3DvCxTJHr383r6OZiliIKpCAZgVpc56mj++9uwJ0CzBFoBGzW9W2WsqD1qBQSJLJcIHeE5FN0Geur7FYUmzzEGoQIDAQAB",
                    "BYDMF9O4O5QRIZVu/nHyAi6Si1Buib19h5iZJKGo7yQdTDj+h6ewm+Gzl9AGPYkYH6LFoHh9kt5bUDhnqgVZmS+AhkWa+HbUj+RknO0vQGKRtXXm3Rbk3pWKnheZCHInVTNf5EF4AR9WP+0ec6/TbH6snSfoixEBpcxN+AKeko9UawozHIGeRj9I02EBrYOuk8AmxmLdyfkoUQU0XjdL+34CLkA6wrTdnfekB9df6ykKRCDtl1olEVKClo2w3QMH1VdbYFpOPjEWEAsnki1uAR2vH7AqNRaPZ+PriFhCh+EfoGKf7ls3ur8mAkJoIrQYpc6pZyhtSWF6i+DgCJGWrQ==");
        } catch (Exception e) {
            LogUtils.e(TAG, "RSAUtil.decryptWithRSA rsaKey Plaint error!", e);
            return null;
        }
        String ivStr;
        try {
            ivStr = RSAUtil.decryptWithRSA("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvy+yNAQqsGvvmx9QUqM8xmZ6dmzTln6ByDIE2NdPop+oAplXTPTqlauXNYVpzkFFmXv2VRyZzRwQ3q2Re42w34+leleBhNCSUsO/27aNtYAFRdaiy/w2VTS776F2xTPPq79tzPT6Dgp4kbLO2+DZ+W8lZWjUYyGf8YGkR3O9n7aXaSJ/DWqPeYzyoSvkhrrKQ0UdrvuvPuHLgTRQQnFV2SW7AF2m09rYAd1BRljoEC99TIJ5o97nSEiGTDFwEg3DvCxTJHr383r6OZiliIKpCAZgVpc56mj++9uwJ0CzBFoBGzW9W2WsqD1qBQSJLJcIHeE5FN0Geur7FYUmzzEGoQIDAQAB",
                    "coqn3OmiZeCjY6liUuQRcS579EO6POIqVHF5g45ZRdUSpROEZMoFtnFL/RE8HJujM98GuPeq6MXLYyew7eYHe9s+5gIqpKetdnGBRA7GfXDBjZbfz06GtPKEzpsC1QrDplAhfBt13u+RjKkaD//ORls09BkzXnQi/DGxRdGlawU2jLWI5NAfsXjTm6lbEMS9YezQ/2ejVeVCSEwtdeV1Sbcu8VkjRJ7ZrzzEnnTI7itwprNpocp8RryUQNeLnMLqXqds4SxxRn95ddtzUhczIVL2XjqvK8bJi8YyL20FM8WhuzwxrP8j/8as0crVl2WaCLiTXr4UY2al+nFdq9Zrbw==");
        } catch (Exception e) {
            LogUtils.e(TAG, "RSAUtil.decryptWithRSA rsaVi Plaint error!", e);
            return null;
        }

        byte[] decrypted;
        try {
            // The IV string is encoded as UTF-8 bytes, and a null result from AESUtils is treated
            // as failure.
            decrypted = AESUtils.decryptReturnBytes(data, rsaKey, ivStr.getBytes("UTF-8"));
            if (decrypted == null) {
                LogUtils.e(TAG, "decrypt error!");
                return null;
            }
            LogUtils.d(TAG, "read conf.toml.txt Plaint size: " + decrypted.length);
        } catch (Exception e) {
            LogUtils.e(TAG, "AESUtils.decrypt Date error!", e);
            return null;
        }

        //解析
        try {
            // Decrypted layout: bytes 0 to 3 hold the big-endian version, bytes 4 to 7 the
            // big-endian signature length n, then n signature bytes, then the payload to the end.
            // Example: 300 decrypted bytes with n = 256 give a 36-byte payload starting at offset
            // 264.
            byte[] intByte = new byte[4];

            System.arraycopy(decrypted, 0, intByte, 0, 4);
            int versionCode = toInt(intByte);
            LogUtils.i(TAG, "version:" + versionCode);

            if (VERSION != versionCode) {
                LogUtils.e(TAG, "config file version can't match!!!");
                return null;
            }

            System.arraycopy(decrypted, 4, intByte, 0, 4);
            int signLength = toInt(intByte);
            LogUtils.d(TAG, "signParth:" + signLength);

            // A negative length, or one larger than the buffer, makes the allocation or array copy
            // throw, which the catch below turns into null.
            byte[] sign = new byte[signLength];
            System.arraycopy(decrypted, 8, sign, 0, signLength);

            byte[] rawData = new byte[decrypted.length - (signLength + 8)];
            System.arraycopy(decrypted, signLength + 8, rawData, 0, rawData.length);
            // The payload is decoded with the platform default charset and hashed through MD5, and
            // the signature is verified against that digest string.
            data = new String(rawData);
            String rawDataMd5 = new MD5().getMD5ofBytes(data);
            if (RSAUtil.verifyRsaSign("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvy+yNAQqsGvvmx9QUqM8xmZ6dmzTln6ByDIE2NdPop+oAplXTPTqlauXNYVpzkFFmXv2VRyZzRwQ3q2Re42w34+leleBhNCSUsO/27aNtYAFRdaiy/w2VTS776F2xTPPq79tzPT6Dgp4kbLO2+DZ+W8lZWjUYyGf8YGkR3O9n7aXaSJ/DWqPeYzyoSvkhrrKQ0UdrvuvPuHLgTRQQnFV2SW7AF2m09rYAd1BRljoEC99TIJ5o97nSEiGTDFwEg3DvCxTJHr383r6OZiliIKpCAZgVpc56mj++9uwJ0CzBFoBGzW9W2WsqD1qBQSJLJcIHeE5FN0Geur7FYUmzzEGoQIDAQAB",
                    rawDataMd5, sign)) {
                return data;
            } else {
                LogUtils.e(TAG, "Verify signature with decrypted json data from config file error!!!!\n");
                return null;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Parse decrypted json data from config file error!!");
            return null;
        }
    }

    // 按大端序把 4 字节转为 int
    public static int toInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            result += (bytes[i] & 0xFF) << ((3 - i) * 8);
        }
        return result;
    }
}

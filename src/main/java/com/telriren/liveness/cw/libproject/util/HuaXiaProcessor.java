/*
 * Encrypts a string with a session key created inside a WVCM software-card provider. The text is
 * encrypted with SM4 in ECB mode, an HMAC is computed over the ciphertext with the same session
 * key, and then the session key itself is wrapped under a hex-encoded public key. process builds
 * the provider, runs these three steps in that order, and returns the results in a map keyed by
 * three private constants. Callers read the map back through getHMac, getEncryptPublicKey and
 * getEncryptData. The private helpers share no state and receive the provider and session key from
 * process.
 */
package com.telriren.liveness.cw.libproject.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.westone.wcspsdk.impl.jni.Utils;

import com.telriren.liveness.cw.util.Base64Util;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.westone.wvcm.jce.ext.WVCMDataFactory;
import com.westone.wvcm.jce.key.KeyFactoryExt;
import com.westone.wvcm.jce.key.WVCMHMACKey;
import com.westone.wvcm.jce.key.WVCMSessionKey;
import com.westone.wvcm.jce.skf.WVCMProvider;
import com.westone.wvcm.jce.skf.spec.WVCMBLOCKCIPHERParameterSpec;
import com.westone.wvcm.jce.skf.spec.WVCMGenKeySpec;
import com.westone.wvcm.jce.skf.wrapper.WVCMSKFApi;

import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;

public class HuaXiaProcessor {


    private static final String hMacKey = "hMac";


    private static final String encryptPublicKeyKey = "encryptPublicKey";


    private static final String encryptDataKey = "encryptData";


    public static HashMap<String, String> process(Context context, String publicKey, String data) {
        // Defaults go in first and the real values only after all three steps have finished. If
        // any step throws, the caller gets hMac and encryptData as empty strings and
        // encryptPublicKey as null.
        HashMap<String, String> dataMap = new HashMap<>(6);
        dataMap.put(hMacKey, "");
        dataMap.put(encryptPublicKeyKey, null);
        dataMap.put(encryptDataKey, "");
        try {
            long startTime = System.currentTimeMillis();
            LoggerUtil.e("----wvcmSoftCard enc start----");
            Provider provider = createProvider(context);
            // Sends SDK log output to the app's external files directory, after createProvider has
            // registered the provider.
            WVCMSKFApi.SKFE_SetLogPara(context.getExternalFilesDir("").getAbsolutePath(), 5L);
            //generate session key
            KeyGenerator kgen = KeyGenerator.getInstance("WVCMKeyGenerator", provider);
            long algId = 1025L;
            WVCMGenKeySpec keyGenSpec = new WVCMGenKeySpec(true, algId);
            kgen.init(keyGenSpec);
            WVCMSessionKey sessionKey = (WVCMSessionKey) kgen.generateKey();
            //encrypt data by session key
            byte[] sKeyEncData = encryptBytes(provider, sessionKey, data);
            // The ciphertext is returned as Base64 without line breaks. The HMAC below is taken
            // over the raw ciphertext bytes rather than this text, and both it and the wrapped key
            // are hex strings.
            String outData = Base64Util.encode(sKeyEncData, Base64.NO_WRAP);
            //compute session key hMac
            String hMac = computeHMac(provider, sessionKey, sKeyEncData);
            //use public key to wrap session key
            String outKey = wrapSessionKey(provider, sessionKey, publicKey);

            dataMap.put(hMacKey, hMac);
            dataMap.put(encryptPublicKeyKey, outKey);
            dataMap.put(encryptDataKey, outData);
            LoggerUtil.e("----wvcmSoftCard enc end---- time used:" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            // Any failure in provider setup, encryption, HMAC or wrapping ends here and leaves the
            // map with its default values.
            e.printStackTrace();
        }
        return dataMap;
    }


    public static String getHMac(HashMap<String, String> output) {
        return output.get(hMacKey);
    }


    public static String getEncryptPublicKey(HashMap<String, String> output) {
        return output.get(encryptPublicKeyKey);
    }


    public static String getEncryptData(HashMap<String, String> output) {
        return output.get(encryptDataKey);
    }

    /**
     * Builds a WVCMProvider whose configuration points the device library at libscmsdk.so in the
     * app's native library directory. It registers the provider with java.security.Security before
     * returning it.
     */
    private static Provider createProvider(Context context) throws Exception {
        String libPath = context.getApplicationInfo().nativeLibraryDir;
        String conf = "[softCard]" +
                "|WVCMCONF_DEVCLASS=softDev" +
                "|WVCMCONF_DEVNAME=softDev_wvcmSoftCard1" +
                "|WVCMCONF_APPNAME=wvcmInnerP11VirtualApp" +
                "|WVCMCONF_CONNAME=ExchContainer" +
                "|WVCMCONF_USERIV=c8987fb1822fff3a" +
                "|WVCMCONF_USERID=1234567812345678" +
                "|WVCMCONF_PADDING=1" +
                "|WVCMCONF_PIN=123456" +
                "|WVCMCONF_LOGLEVEL=5" +
                "|WVCMCONF_DEVLIBPATH=" + libPath + "/libscmsdk.so";
        WVCMProvider provider = new WVCMProvider(libPath, 5L, conf);
        Security.addProvider(provider);
        return provider;
    }

    /**
     * Encrypts the default-charset bytes of str with SM4/ECB/PKCS5 padding, feeding the cipher at
     * most 32000 bytes per update call and concatenating every output. A null or empty string
     * returns null, so the chunk arithmetic below always sees at least one byte.
     */
    private static byte[] encryptBytes(Provider provider, WVCMSessionKey sessionKey, String str) throws Exception {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        //encrypt by WVCMSessionKey
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5PADDING", provider);
        WVCMBLOCKCIPHERParameterSpec params = new WVCMBLOCKCIPHERParameterSpec(
                null, 0, 0, 0,
                true, sessionKey.getHandle(), null, 0L);
        cipher.init(Cipher.ENCRYPT_MODE, sessionKey, params);
        byte[] cryptData = new byte[0];
        byte[] plainData = str.getBytes();
        //max buffer length per update call
        int maxBufferLen = 32 * 1000;
        // Splits the input into blockNum full chunks for the loop plus one final chunk of mod
        // bytes. For 70000 bytes this gives blockNum 2 and mod 6000: two 32000-byte updates, then
        // 6000. For an exact multiple such as 64000, mod is 0, so blockNum drops to 1 and the
        // final chunk becomes a full 32000 instead of an empty one.
        int blockNum = plainData.length / maxBufferLen;
        int mod = plainData.length % maxBufferLen;
        blockNum = (mod == 0) ? blockNum - 1 : blockNum;
        mod = (mod == 0) ? maxBufferLen : mod;
        int i = 0;
        byte[] inputBuffer;
        for (; i < blockNum; i++) {
            inputBuffer = new byte[maxBufferLen];
            System.arraycopy(plainData, i * maxBufferLen + 0, inputBuffer, 0, maxBufferLen);
            byte[] outputBuffer = cipher.update(inputBuffer);
            // Cipher.update may return null when it buffers input without producing output, so
            // only non-null results are merged.
            if (outputBuffer != null) {
                cryptData = byteMerger(cryptData, outputBuffer);
            }
        }
        inputBuffer = new byte[mod];
        System.arraycopy(plainData, i * maxBufferLen + 0, inputBuffer, 0, mod);
        byte[] outputBuffer = cipher.update(inputBuffer);
        if (outputBuffer != null) {
            cryptData = byteMerger(cryptData, outputBuffer);
        }
        // doFinal flushes any buffered bytes and appends the PKCS5 padding block.
        outputBuffer = cipher.doFinal();
        if (outputBuffer != null) {
            cryptData = byteMerger(cryptData, outputBuffer);
        }
        return cryptData;
    }

    /**
     * Returns the HMAC of the ciphertext as hex, keyed from the session key's encoded form. A null
     * or empty ciphertext, which is what encryptBytes gives for empty input, yields null.
     */
    private static String computeHMac(Provider provider, WVCMSessionKey sessionKey, byte[] sKeyEncData) throws Exception {
        if (sKeyEncData == null || sKeyEncData.length == 0) {
            return null;
        }
        Mac mac = Mac.getInstance("WVCMHMacDevice", provider);
        WVCMHMACKey wvcmhmacKey = new WVCMHMACKey(sessionKey.getEncoded(),
                1L,
                1L);
        mac.init(wvcmhmacKey);
        mac.update(sKeyEncData);
        byte[] macData = mac.doFinal();
        return Utils.bytesTohex(macData);
    }

    /**
     * Decodes publicKeyStr from hex, builds a public key from it, and wraps the session key with a
     * cipher in WRAP_MODE. The wrapped bytes are then serialised by the provider's data factory as
     * an SM2 cipher structure and returned as hex. The result is null when the factory returns
     * null.
     */
    private static String wrapSessionKey(Provider provider, WVCMSessionKey sessionKey, String publicKeyStr) throws Exception {
        byte[] publicKeyData = Utils.hexTobytes(publicKeyStr);
        //wrap
        Cipher cipher = Cipher.getInstance("SM4", provider);
        Key baseKey = KeyFactoryExt.generatePublicKey(publicKeyData);
        cipher.init(Cipher.WRAP_MODE, baseKey);
        byte[] wrappedBytes = cipher.wrap(sessionKey);
        //serialize
        WVCMDataFactory dataFactory = WVCMDataFactory.getInstance("WVCMDataFactory", provider);
        byte[] outKey = dataFactory.generateSM2Cipher(wrappedBytes);
        if (outKey != null) {
            return Utils.bytesTohex(outKey);
        }
        return null;
    }

    /**
     * Returns a new array holding bt1 followed by bt2. Both must be non-null; encryptBytes ensures
     * this by starting from an empty array and checking every output.
     */
    private static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
}

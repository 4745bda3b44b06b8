/*
 * Signs order strings with a merchant RSA private key and checks payment results against an
 * embedded RSA public key. Both use SHA1WithRSA over UTF-8 bytes, with keys and signatures passed
 * through the package's Base64 helper. Errors are caught and printed, so sign returns null and
 * verification returns false.
 */
package com.brinovo.smartmooc.ui.activity.alipay;

import android.text.TextUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 签名相关工具类 
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA"; 

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA"; 

	private static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Base64 X.509-encoded public key, read only by doCheck.
	 */
	public final static String RSA_ALIPAY_PUBLIC ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	
	 /**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 * @param rsaPrivateKey
	 *            RSA私钥
	 */
	public static String sign(String content, String rsaPrivateKey)
	{
		try 
		{
			// The private key must be Base64 PKCS#8; any parse or signing error reaches the catch,
			// and the method returns null.
			PKCS8EncodedKeySpec priPKCS8 	= new PKCS8EncodedKeySpec( Base64.decode(rsaPrivateKey) ); 
	        KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);             
	        PrivateKey priKey = keyf.generatePrivate(priPKCS8);

	        java.security.Signature signature = java.security.Signature
	        		.getInstance(SIGN_ALGORITHMS);

	        signature.initSign(priKey);
	        signature.update( content.getBytes(DEFAULT_CHARSET) );

	        byte[] signed = signature.sign(); 
	        
			return Base64.encode(signed);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public static boolean checkSign(String resultSign) {
		boolean result = false;
		String sign = "";
		String sign_type = "";
		if (!TextUtils.isEmpty(resultSign)) {
			// The signed content is everything before "&sign_type="; the input must contain that
			// marker, or substring throws.
			String signContent = resultSign.substring(0,
					resultSign.indexOf("&sign_type="));
			String[] resultParams = resultSign.split("&");

			for (String resultParam : resultParams) {
				if( resultParam.startsWith("sign_type") )
				{
					sign_type = gatValue(resultParam, "sign_type");
				}
				if( resultParam.startsWith("sign") )
				{
					sign = gatValue(resultParam, "sign");
				}
			}
			// Verification runs only when sign_type is RSA and a signature was found; otherwise
			// the result stays false.
			if( sign_type.equalsIgnoreCase("RSA")&&!TextUtils.isEmpty(sign) )
			{
				result = SignUtils.doCheck(signContent, sign);
			}
		}
		return result;
	}
	/**
	 * Example: content sign_type="RSA" with key sign_type gives prefix length 11 and closing quote
	 * at index 14, so substring(11, 14) is RSA.
	 */
	private static String gatValue(String content, String key) {
		String prefix = key + "=\"";
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("\""));
	}
	/**
	 * 用支付宝公钥验证签名
	 * 
	 * @param content
	 *            被签名的内容
	 * @param sign
	 *            签名信息
	 */
	private static boolean doCheck(String content, String sign) {
		try {
			X509EncodedKeySpec puX509 	= new X509EncodedKeySpec( Base64.decode(RSA_ALIPAY_PUBLIC) ); 
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);            
			PublicKey pubKey = keyf.generatePublic(puX509);
	        java.security.Signature signature = java.security.Signature
	        		.getInstance(SIGN_ALGORITHMS);

	        signature.initVerify(pubKey);
	        signature.update(content.getBytes(DEFAULT_CHARSET) );
			// The signature is Base64-decoded before verifying; bad Base64 or a bad key throws and
			// yields false.
			boolean _bverify = signature.verify(Base64.decode(sign));
			return _bverify;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

/*
 * Offers DES and triple-DES helpers in two independent families. The instance pair des and deDes
 * share transform, which runs DES/ECB/PKCS5Padding under the class-wide key. des turns the
 * ciphertext bytes into text through ISO-8859-1 and StringFormat.BCD2ASC, and deDes undoes those
 * steps in reverse order. The static methods take the key per call and return raw bytes. Encrypt
 * and desEncrypt use DES/CBC with the key bytes also serving as IV, and Decrypt expects the Base64
 * text of such output.
 */
package tool.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

import tool.handlestring.StringFormat;

public class Crypto {
	
	public static final String ISO_8859_1 = "ISO-8859-1"; // 字符集编码的名称
 
	/**
	 * Its bytes in the platform charset become the DES key that transform uses in both directions.
	 */
	private static String secretKey = "changeme"; // 8位字符串的密钥

	
	/**
	 * Runs one whole-message DES pass in the given mode, building a new Cipher on each call; every
	 * checked failure is rethrown as a RuntimeException with a description.
	 */
	private byte[] transform(byte[] source, int mode) {
		byte[] result = null;
 
		if (source == null) {
			throw new RuntimeException("要加密/解密的参数空。");
		}
		if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {
			throw new RuntimeException("要加密/解密的模式错误。");
		}
 
		SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "DES"); // 密钥
		Cipher cipher = null;
 
		try {
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // 采用DES加密算法，ECB加密模式，PKCS5Padding填充方式
			cipher.init(mode, secretKeySpec);
			result = cipher.doFinal(source);
			return result;
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("创建cipher出错，加密算法不匹配。" + nsae.getMessage());
		} catch (NoSuchPaddingException nspe) {
			throw new RuntimeException("创建cipher出错，可能填充出错。" + nspe.getMessage());
		} catch (InvalidKeyException ike) {
			throw new RuntimeException("初始化cipher出错，可能密钥问题。" + ike.getMessage());
		} catch (IllegalStateException ise) {
			throw new RuntimeException("加密/解密cipher状态出错，比如未初始化。" + ise.getMessage());
		} catch (IllegalBlockSizeException ibse) {
			throw new RuntimeException("加密/解密出错，数据块尺寸错误。" + ibse.getMessage());
		} catch (BadPaddingException bpe) {
			throw new RuntimeException("加密/解密出错，可能填充出错。" + bpe.getMessage());
		}
	}
 
	/**
	 * @param message 要加密的字符串，转换成字节数组后，进行加密
	 * @param key 密钥
	 * @return 加密后的字节数组
	 */
	public static byte[] desEncrypt3(String message, String key) throws Exception{
		 // The bare "DESede" name leaves mode and padding to the provider's default; DESedeKeySpec
		 // needs at least 24 key bytes in UTF-8 and uses the first 24.
		 Cipher cipher = Cipher.getInstance("DESede");
		 DESedeKeySpec desKeySpec = new DESedeKeySpec(key.getBytes("UTF-8"));
		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
	 	 SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		 cipher.init(Cipher.ENCRYPT_MODE, secretKey);
	 	 return cipher.doFinal(message.getBytes("UTF-8"));
		} 
	
	public String des(String source) {
		String result = null;
 
		if (source == null) {
			throw new RuntimeException("要加密的参数空。");
		}
 
		byte[] byteSource = null;
		// Uses the platform default charset, so deDes must run under the same charset to return
		// the same text.
		byteSource = source.getBytes();
		byte[] byteResult = transform(byteSource, Cipher.ENCRYPT_MODE);
		try {
			// ISO-8859-1 maps each byte 0 to 255 to one char and back, so the ciphertext survives
			// being held as a String.
			result = new String(byteResult, ISO_8859_1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException("编码出错！！！");
		}
		// deDes applies ASC2BCD first; the two must invert each other for a round trip to work.
		result = StringFormat.BCD2ASC(result);
		return result;
	}
	
	
	public static byte[] desEncrypt(String message, String key) throws Exception{
		 // Same steps as Encrypt.
		 Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		 DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	 	 SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		 // CBC with DES requires an 8-byte IV, so the key must be exactly 8 bytes in UTF-8 or init
		 // fails, although DESKeySpec alone would accept a longer key and use its first 8 bytes.
		 IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		 cipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);	
	 	 return cipher.doFinal(message.getBytes("UTF-8"));
		} 
 
	/**
	 * @param source 要解密的字符串，转换成字节数组后，进行解密
	 * @return 解密后的字符串
	 */
	public String deDes(String source) {
		String result = null;
 
		if (source == null) {
			throw new RuntimeException("要解密的参数空");
		}
 
		byte[] byteSource = null;
		String trans = StringFormat.ASC2BCD(source);
		try {
			byteSource = trans.getBytes(ISO_8859_1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException("编码出错！！！");
		}
 
		// A wrong key or altered input usually surfaces here as a padding error, rethrown
		// unchecked.
		byte[] byteResult = transform(byteSource, Cipher.DECRYPT_MODE);
		result = new String(byteResult);
		return result;
	}
	
	/**
	 * Returns raw ciphertext; callers must Base64-encode it before passing it to Decrypt.
	 */
	public static byte[] Encrypt(String message, String key) throws Exception{
		 Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		 DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	 	 SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		 IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		 cipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);	
		 byte[] b=message.getBytes("UTF-8");
	 	 return cipher.doFinal(b);
	 
		}
	
	public static byte[] Decrypt(String message, String key){
	  try{
		 Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		 DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	 	 SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		 IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		 cipher.init(Cipher.DECRYPT_MODE, secretKey,iv);	
		 // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		 // so wrapped text still decodes.
		 Base64.Decoder decoder = Base64.getMimeDecoder(); 
		 byte[] b=decoder.decode(message);
	 	 return cipher.doFinal(b);
	 	 }catch(Exception e){
		 // Any failure, from a bad key length to bad Base64 or bad padding, comes back as null, so
		 // callers must check for it.
		 return null;
		}
	}
 
	public static void main(String[] args) {
		try {
			Crypto c = new Crypto();
			System.out.println(c.des("qjdble")+"---     1111111111111111");
			// An empty string still encrypts to one full 8-byte block of padding.
			System.out.println("------------------------------------------------------"+ c.des(""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}

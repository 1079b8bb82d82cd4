/*
 * Encodes a string as two decimal key digits followed by its bytes XOR-ed with that key and
 * written as uppercase hex. hDecodeStr reverses this.
 */
package com.solrino.syun.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class StringCodecUtil {

	/* HexChar Table */
	static byte HexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F' };

	/*
	 * 以header前两位数字作为code，写在结果开头，再将每个字节与code异或后转成十六进制字符
	 */
	public static byte[] Encodec(String unstr, String header) {
		byte inBuf[] = unstr.getBytes();
		byte buf[] = new byte[inBuf.length * 2 + 2];
		
		// 对string进行加密和转换
		byte code = (byte) Integer.parseInt(header.substring(0, 2));
		buf[0] = (byte) (code / 10 + '0');
		buf[1] = (byte) (code % 10 + '0');

		for (int i = 0; i < inBuf.length; i++) {
			// Example: key 12 and input 'A' (0x41) give 0x41^0x0C = 0x4D, so "A" encodes to
			// "124D". The & 0xF masks drop sign extension from negative bytes.
			byte curDat = (byte) (inBuf[i] ^ code);
			buf[2 * i + 2] = HexChar[(curDat >> 4) & 0xF];
			buf[2 * i + 3] = HexChar[curDat & 0xF];
		}
		String st = null;

		try {
			st = new String(buf, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i("APAccepte", "Encodec" + st);
		return buf;
	}

	// 解码Encodec生成的十六进制字符串
	public static String hDecodeStr(String inputStr) {
		inputStr = inputStr.trim();
		Log.i("APAccepte", "inputStr:" + inputStr);
		byte[] inBuf = inputStr.getBytes();
		// Each output byte comes from two hex characters after the two-digit key. For example,
		// "124D" yields one byte, 'A'.
		byte[] outBuf = new byte[(inputStr.length() - 2) / 2]; // 去掉加密code
		byte code = (byte) Integer.parseInt(inputStr.substring(0, 2));
		for (int i = 2; i < inBuf.length; i = i + 2) {
			byte outCode = (byte) ((byte) Integer.parseInt(
					inputStr.substring(i, i + 2), 16) ^ code); // unsigned char to Int
			
			outBuf[(i - 2) >> 1] = outCode;
		}

		String st = "";
		try {
			st = new String(outBuf, "utf-8");
			Log.i("APAccepte", "hDecodeStr:" + st);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return st;
	}
}

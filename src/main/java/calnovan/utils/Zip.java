/*
 * Compresses and restores whole byte arrays in memory using the GZIP format.
 */
package calnovan.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <p><b>Class Name</b>      : Zip</p>
 * <p><b>Package Name</b>    : calnovan.utils</p>
 * <p><b>Description</b></p>
 * <div>
 * 바이트 배열을 GZIP 형식으로 압축/해제한다.
 * </div>
 *
 */
public class Zip {

	public static byte[] zip(byte[] data) throws Exception {
		// close must come before toByteArray because closing finishes the stream and writes the
		// GZIP trailer.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length / 2 + 64);
		GZIPOutputStream out = new GZIPOutputStream(bos);
		out.write(data);
		out.close();
		return bos.toByteArray();
	}

	public static byte[] unzip(byte[] data) throws Exception {
		// The size hint only presizes the buffer; output larger than four times the input still
		// fits because the buffer grows.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 4 + 64);
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			IOUtil.copyStream(in, bos);
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}
}

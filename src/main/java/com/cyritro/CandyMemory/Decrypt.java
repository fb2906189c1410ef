package com.cyritro.CandyMemory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unpacks the "asset" tree into "asset_de" at the same relative paths. The bytes pass on as they
 * are. Each written file and folder of the input is deleted, leaving its emptied root, and message
 * 51 reports the progress after each file.
 */
public class Decrypt {
	private final String in, out;
	private final Memory.DecryptCallback callback;
	private volatile int decryptByte = 0;

	public Decrypt(String in, String out, Memory.DecryptCallback callback) {
		this.in = in;
		this.out = out;
		this.callback = callback;
	}

	public void start() throws IOException {
		unpack(new File(in), new File(out));
	}

	private void unpack(File from, File to) throws IOException {
		to.mkdirs();
		File[] children = from.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			File target = new File(to, child.getName());
			if (child.isDirectory()) {
				unpack(child, target);
			} else {
				decryptByte += copy(new FileInputStream(child), new FileOutputStream(target));
				callback.onEvent(51);
			}
			child.delete();
		}
	}

	/**
	 * Copies in to out, closes both and returns the number of bytes copied.
	 */
	static int copy(InputStream in, OutputStream out) throws IOException {
		int count = 0;
		byte[] buff = new byte[8192];
		int len;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
			count += len;
		}
		in.close();
		out.close();
		return count;
	}

	public int getDecryptByte() {
		return decryptByte;
	}
}

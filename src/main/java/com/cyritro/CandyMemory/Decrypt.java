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
				InputStream is = new FileInputStream(child);
				OutputStream os = new FileOutputStream(target);
				byte[] buff = new byte[8192];
				int len;
				while ((len = is.read(buff)) != -1) {
					os.write(buff, 0, len);
					decryptByte += len;
				}
				is.close();
				os.close();
				callback.onEvent(51);
			}
			child.delete();
		}
	}

	public int getDecryptByte() {
		return decryptByte;
	}
}

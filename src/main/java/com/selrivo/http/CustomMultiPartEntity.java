/*
 * writeTo wraps the destination in a new CountingOutputStream on each call, so the count starts
 * again from 0 for every write of the entity. Both write overrides pass the bytes straight through
 * and then report the running total to the listener.
 */
package com.selrivo.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传用的 multipart 实体，写出时通过 ProgressListener 报告已写出的字节数
 */
public class CustomMultiPartEntity extends MultipartEntity {

	/**
	 * The listener is called on the writing thread once per write call, and it must not be null.
	 */
	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred = 0;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// This is overridden directly because FilterOutputStream's array write would otherwise
			// fall back to one write(int) call per byte.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}

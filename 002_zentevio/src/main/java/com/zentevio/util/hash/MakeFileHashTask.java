/*
 * Hashes one FilePart as an IOperation: it seeks to the part's start, feeds at most size bytes
 * through MessageDigest in 64 KB reads and returns the digest as hex. Every failure surfaces as an
 * HpcException with UNKNOWN_ERROR.
 */
package com.zentevio.util.hash;

import com.zentevio.util.Hex;
import com.zentevio.util.hpc.HpcErrorCode;
import com.zentevio.util.hpc.HpcException;
import com.zentevio.util.hpc.IOperation;

import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * Digests one FilePart with the given algorithm; the result is the hex text of the digest.
 */
public class MakeFileHashTask<T> implements IOperation<T> {

	private final FilePart part;
	private final String alg;

	public MakeFileHashTask(FilePart part, String alg) {
		this.part = part;
		this.alg = alg;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T doIt() throws HpcException {
		RandomAccessFile raf = null;
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
			raf = new RandomAccessFile(part.getFilename(), "r");
			raf.seek(part.getStart());
			byte[] buf = new byte[64 * 1024];
			long remain = part.getSize();
			while (remain > 0) {
				// Each read is capped at the bytes still owed, so the range end is never passed.
				int n = raf.read(buf, 0, (int) Math.min(buf.length, remain));
				// An early end of file stops reading, and the digest covers only the bytes read.
				if (n < 0) {
					break;
				}
				md.update(buf, 0, n);
				remain -= n;
			}
			// The result is a String, so callers must use T as String.
			return (T) Hex.encode(md.digest());
		} catch (Exception e) {
			throw new HpcException(HpcErrorCode.UNKNOWN_ERROR, e);
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
			}
		}
	}
}

/*
 * Computes how many bytes a zip local entry occupies from its FileHeader: the 30-byte fixed local
 * header plus name and extra field, then, by variant, its data and a trailing adjustment.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.zip.FileHeader;
import com.tencent.yybsdk.apkpatch.zip.HeaderReader;

public class LocalEntrySize {

	private static final int LHSIZE = 30;
	private static final int DATA_DESCRIPTOR_SIZE = 16;
	private static final int EXTSIZE = 0;

	public int offset;
	HeaderReader extra;
	public byte variant;
	
	public int length;
	
	public FileHeader header;	
	
	public int getLocalSize() {

		int size = 0;
		
		// With flag bit 3 set, adds the 16-byte data descriptor and takes the data size from
		// extra.
		if ((header.flags & 0x08) == 0x08) {

			// 有一个可选的data descriptor
			size = DATA_DESCRIPTOR_SIZE;

			size += LHSIZE + header.fileNameLength + header.extraFieldLength + EXTSIZE;
			

			if (variant == 1)
				size += extra.compressedSize;
		}
		else {
			size += LHSIZE + header.fileNameLength
					+ header.extraFieldLength;
			
			if (variant == 1)
				size += header.compressedSize;
		}

		if (variant == 2) {
			size += 8;
		}
		else if (variant == 3) {
			size += 1;
		}

		
		
		return size;
	}
}

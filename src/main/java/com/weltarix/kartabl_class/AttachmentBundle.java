/*
 * Holds parallel arrays of attachment file names and ids, and converts them into FileInfo objects,
 * one per name, pairing each name with the id at the same index.
 */
package com.weltarix.kartabl_class;

import com.weltarix.network.upload.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttachmentBundle implements Serializable {
	private String[] fileNames;
	private int[] attachmentIds;
	
	public AttachmentBundle(String[] fileNames, int[] attachmentIds) {
		this.fileNames = fileNames;
		this.attachmentIds = attachmentIds;		
	}
	
	public List<FileInfo> makeFileInfo(){
		List<FileInfo> array = new ArrayList<FileInfo>();
		// The loop runs to fileNames.length, so attachmentIds needs at least as many entries; an
		// empty fileNames yields an empty list.
		for (int i = 0 ; i<fileNames.length; i++){
			array.add(new FileInfo(fileNames[i], fileNames[i], null,false,attachmentIds[i]));
		}
		return array;
	}

}

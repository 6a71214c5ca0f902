/*
 * Bundles what Network.postUpLodAnswer and patchUpLodCorrect need to send a file. They read only
 * the file and its field name and pass both to the multipart upload.
 */
package com.garsarel.shangzheng.network;

import java.io.File;

/**
 * The file part of an upload: the file, the form field that carries it, and its name and type.
 */
public class FormFile {

	private String fileName;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}
}

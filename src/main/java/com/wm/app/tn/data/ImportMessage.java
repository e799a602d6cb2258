package com.wm.app.tn.data;

/**
 * One result of an import: the asset it concerns and what happened to it
 * (one of the DataConstants.IMPORT_MSG_* codes).
 */
public class ImportMessage {

	private final int status;
	private final String assetType;
	private final String id;
	private final String name;
	private final String message;

	public ImportMessage(int status, String assetType, String id, String name, String message) {
		this.status = status;
		this.assetType = assetType;
		this.id = id;
		this.name = name;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return assetType + " " + name + " (" + id + "): " + message;
	}
}

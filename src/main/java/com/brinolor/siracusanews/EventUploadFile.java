/*
 * Callback for file uploads: percentage progress with message, then completion results.
 */
package com.brinolor.siracusanews;

public interface EventUploadFile {
	public void onfinish(String filedaupload,String filescaricato,String risposta);
	public void onprogress(int percentuale,String msg);
	
}

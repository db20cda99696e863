/*
 * Enumerates seven export formats, from plain XML and text to encrypted XML.
 */
package com.dorlavel.lockcrypt;

public enum ExportFormat {
	XML, HTML, CSV, TXT, LockCrypt, LockCryptCompatibility, EncryptedXML
}

/*
 * Unpacks a zip stream into extractPath. Entries whose names end with one of the given extensions
 * are written as packaged content through XSyncSimplePackager, using the license, key and metadata
 * from the XSyncContent; all others are copied as they are. An entry that resolves outside the
 * target stops extraction. On any failure the recorded files and directories are deleted, newest
 * first, and the error is rethrown. Overwrite, error handling and name encoding must be set before
 * extract runs.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class XSyncZipExtractor {

	/**
	 * With ON_ERROR_DELETE every entry is recorded for removal on failure; with ON_ERROR_EXIT
	 * entries are not recorded, though a newly created extractPath still is.
	 */
	public final static boolean ON_ERROR_DELETE = false;
	public final static boolean ON_ERROR_EXIT = true;
	
	/**
	 * With DO_NOT_OVERWITE an existing extractPath aborts extraction; with OVERWRITE files already
	 * in it are replaced.
	 */
	public final static boolean OVERWRITE = true;
	public final static boolean DO_NOT_OVERWITE = false;
	
	/**
	 * Paths to delete on failure in creation order; deleteExtractedFile walks it backwards so
	 * later entries, such as files inside a recorded directory, go first.
	 */
	private ArrayList<File> extractedFile = new ArrayList<File>();
	private InputStream xInputStream = null;	
	private String[] extention = null;
	private File extractPath = null;
	private boolean overWrite = OVERWRITE;
	private boolean onError = ON_ERROR_DELETE;
	private String devKey = null;
	private XSyncContent xSyncContent = null;
	/**
	 * Applied to the zip stream before the first entry is read.
	 */
	private String zipEntryNameEncoding = "euc-kr";
	
	public boolean isOverWrite() {
		return overWrite;
	}

	public void setOverWrite(boolean overWrite) {
		this.overWrite = overWrite;
	}

	public boolean getOnError() {
		return this.onError;
	}
	
	public void setOnError(boolean onError){
		this.onError = onError;
	}

	public String getZipEntryNameEncoding() {
		return zipEntryNameEncoding;
	}

	public void setZipEntryNameEncoding(String encoding) {
		this.zipEntryNameEncoding = encoding;
	}
	
	/**
	 * Rejects null arguments and an empty extension list up front; the device key is read once
	 * here.
	 */
	public XSyncZipExtractor(XSyncContent xSyncContent, InputStream xInputStream, String[] extention, File extractPath){
		if (xSyncContent == null) throw new NullPointerException("XSync Content is null");
		if (xInputStream == null) throw new NullPointerException("inputstream is null.");
		if (extention == null || extention.length == 0) throw new NullPointerException("extention is null.");
		if (extractPath == null) throw new NullPointerException("extract path is null.");
		
		this.xSyncContent = xSyncContent;
		this.devKey = xSyncContent.getDeviceKey();		
		this.xInputStream = xInputStream;
		this.extention = extention;
		this.extractPath = extractPath;
	}
	
	public void extract() throws XSyncZipExtractException, XSyncException {
		
		if (extractPath.exists()){
			if (overWrite == DO_NOT_OVERWITE){
				throw new XSyncZipExtractException(XSyncZipExtractException.ALREADY_EXISTS_DIRECTORY, "already exists directory. "+extractPath.getAbsolutePath());
			}
		} else {
			if (extractPath.mkdirs() == false){
				throw new XSyncZipExtractException(XSyncZipExtractException.CAN_NOT_CREATE_DIRECTORY, "can not create directory. "+extractPath.getAbsolutePath());
			} else {
				// Only a directory created here is recorded, so an existing one survives a
				// failure.
				extractedFile.add(extractPath);
			}
		}
		
		ZipInputStream zipStream = null;
		
		byte[] buf = new byte[8192];
		int readNum = 0;
		
		try {
			ZipEntry zipEntry = null;
			zipStream = new ZipInputStream(xInputStream);
			zipStream.setEncoding(zipEntryNameEncoding);			
			
			// The trailing separator keeps a sibling such as "out2" from passing as inside "out".
			String extractRoot = extractPath.getCanonicalPath() + File.separator;
			
			while ( (zipEntry = zipStream.getNextEntry()) != null ){
				// Entry names may contain ".." parts; the canonical check below resolves them
				// before anything is written.
				File saveFile = new File(extractPath.getAbsolutePath()+"/"+zipEntry.getName());				
				
				// reject entries that resolve outside the extract path
				if (!saveFile.getCanonicalPath().startsWith(extractRoot)){
					throw new XSyncZipExtractException(XSyncZipExtractException.CAN_NOT_CREATE_FILE, "invalid entry path. "+zipEntry.getName());
				}
				
				// Recorded before it is created, so a file that fails midway is deleted too.
				if (onError == ON_ERROR_DELETE){
					extractedFile.add(saveFile);
				}
				
				if (zipEntry.isDirectory()){
					if (saveFile.exists() == false){
						if (saveFile.mkdirs() == false){
							throw new XSyncZipExtractException(XSyncZipExtractException.CAN_NOT_CREATE_DIRECTORY, "can not create directory. "+extractPath.getAbsolutePath());
						}
					}
				} else {
					FileOutputStream fos = null;
					
					File parentDir = saveFile.getParentFile();
					
					// A file entry can arrive before, or without, an entry for its directory.
					if (parentDir.exists() == false){
						if (parentDir.mkdirs() == false){
							throw new XSyncZipExtractException(XSyncZipExtractException.CAN_NOT_CREATE_DIRECTORY, "can not create directory. "+parentDir.getAbsolutePath());
						}
					}		
					
					// Extension matching ignores case.
					if (encryptFile(saveFile.getName()) == true){
						// save encrypt file
						XSyncSimplePackager packager = new XSyncSimplePackager();
						
						packager.setDeviceKey(devKey);
						packager.setMeta(xSyncContent.getMetaData());
						packager.setRawEncLicense(xSyncContent.getRawEncLicense());
						packager.setCek(xSyncContent.getCek());
						packager.setDomainName(xSyncContent.getDomainName());
						
						// The packager reads this entry from zipStream to its end and leaves the
						// stream open for getNextEntry.
						packager.xsyncPack(saveFile, zipStream);
						
					} else {
						// save plain file
						try {
							fos = new FileOutputStream(saveFile);
							
							while ((readNum = zipStream.read(buf)) != -1){
								fos.write(buf, 0, readNum);
							}
						} finally {
							close(fos);
						}
					}
				}
			}
		} catch (XSyncZipExtractException xsze){
			// Every failure type cleans up before rethrowing; unexpected ones become
			// INTERNAL_ERROR with only their message.
			deleteExtractedFile();
			throw xsze;
		} catch (XSyncException xse){
			deleteExtractedFile();
			throw xse;
		} catch (Exception e){
			deleteExtractedFile();
			throw new XSyncZipExtractException(XSyncZipExtractException.INTERNAL_ERROR, e.getMessage());
		} finally {
			close(zipStream);
		}
	}	
	
	/**
	 * Example: extension "mp3" matches "Song.MP3" and also "xmp3", since only the ending is
	 * compared.
	 */
	private boolean encryptFile(String fileName){
		for (int i=0; i<extention.length; i++){
			if (fileName.toUpperCase().endsWith(extention[i].toUpperCase()) == true){
				return true;
			}
		}
		return false;
	}
	
	private void close(OutputStream o){
		if (o != null){
			try {
				o.close();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
	}

	private void close(InputStream o){
		if (o != null){
			try {
				o.close();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Results of delete are ignored, so a directory that is not empty stays.
	 */
	private void deleteExtractedFile(){
		for (int i=extractedFile.size()-1; i>=0; i--){
			extractedFile.get(i).delete();
		}
	}
}

/*
 * Reads a zip archive stored inside XSync content through the random access view that the content
 * supplies, and hands out entry metadata and streams over entry data. The central directory is
 * parsed once, on the first getEntries call, which entries, getEntry, size and getInputStream all
 * go through. The result is cached as a name-keyed map plus a list that keeps directory order. All
 * use of the shared random access view, including the scratch local-header buffer, is serialized
 * by locking on that view. Entry data is read from a fresh input stream taken from the content,
 * starting at an offset worked out from the entry's local header.
 */
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.PartialInputStream;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.zip.Inflater;

/**
 * this class is just a replacement for ZipFile, based on XSyncContent,
 * reading the zip structure through the decrypting random access file.
 *
 */
public class XSyncZipFile implements ZipConstants {	
	/**
     * Mode flag to open a zip file for reading.
     */
    public static final int OPEN_READ = 0x1;
    
    /**
     * Mode flag to open a zip file for deleting.
     */
    public static final int OPEN_DELETE = 0x4;
    
    //below for handling Korean filename
    private String encoding = "euc-kr";

    /**
     * Taken from the content's file name and used only in error messages and getName.
     */
    private final String name;
    /**
     * Null until the directory is first read, and null again after close; because it is keyed by
     * decoded name, a later duplicate name replaces the earlier entry.
     */
    private HashMap<String, ZipEntry> entries;

    /**
     * Names in central directory order, duplicates included; this list, not the map, sets the
     * enumeration order and length.
     */
    private ArrayList<String> entriesName = null;
    
    /**
     * Also serves as the lock for every method that reads through it or touches the cached state.
     */
    private final XSyncRandomAccess raf;

    private boolean closed = false;
    
    /**
     * Kept so getInputStream can open new data streams on the same content.
     */
    private XSyncContent xSyncContent = null;

    /**
     * Opens the given XSync content as a Zip file for reading.
     * 
     * @throws XSyncException 
     */
    public XSyncZipFile(XSyncContent xSyncContent,Date definedDate,Context context) throws XSyncException{
    	if(xSyncContent==null){
    		throw new NullPointerException("xsync content is null");
    	}
		this.xSyncContent = xSyncContent;
        // The date is handed to the content when the view is opened; the other constructor opens
        // it without one.
        raf = xSyncContent.getRandomAccessFile(definedDate,context);
        name = xSyncContent.getDrmFile().getName();
    }
    
    
    /**
     * Opens the given XSync content as a Zip file for reading.
     * 
     * @throws XSyncException 
     */
    public XSyncZipFile(XSyncContent xSyncContent,Context context) throws XSyncException{
    	if(xSyncContent==null){
    		throw new NullPointerException("xsync content is null");
    	}
		this.xSyncContent = xSyncContent;
        raf = xSyncContent.getRandomAccessFile(context);
        name = xSyncContent.getDrmFile().getName();
    }
    
    /**
     * Reads two bytes into the start of the scratch buffer and joins them low byte first, so bytes
     * 0x34 then 0x12 give 0x1234; the result is always 0 to 65535.
     */
    private final int readLeShort(XSyncRandomAccess raf, byte[] tempBuff)
	    throws XSyncException {
		raf.read(tempBuff, 0, 2);
		return (tempBuff[0] & 0xff) | ((tempBuff[1] & 0xff) << 8);
	}

	/**
	 * Joins the low and high 16-bit halves. When the top bit is set the int is negative, which is
	 * why the entry setters mask with 0xffffffffL.
	 */
	private final int readLeInt(XSyncRandomAccess raf, byte[] tempBuff)
			throws XSyncException {
		raf.read(tempBuff, 0, 4);
		return (tempBuff[0] & 0xff) | ((tempBuff[1] & 0xff) << 8)
				| ((tempBuff[2] & 0xff) | ((tempBuff[3] & 0xff) << 8)) << 16;
	}

	/**
	 * Same decoding from an array already in memory; off + 1 must lie inside b.
	 */
	private final int readLeShort(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	private final int readLeInt(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8)
				| ((b[off + 2] & 0xff) | ((b[off + 3] & 0xff) << 8)) << 16;
	}


	/**
	 * Fills entries and entriesName from the central directory; getEntries calls it while holding
	 * the lock on raf.
	 */
	private void readEntries() throws ZipException, IOException, XSyncException {
		
		// The end record is at least 22 bytes long, so the scan starts at the latest position
		// where it could begin; a trailing archive comment pushes it earlier.
		long pos = raf.length() - 22;

		byte[] tempBuff = new byte[46];

		// Moves back one byte per try and reads four bytes each time; after a match the file
		// pointer sits just past the signature, and dropping below position 0 means no record
		// exists.
		do {
			if (pos < 0) {
				throw new ZipException(
						"central directory not found, probably not a zip file: "
								+ name);
			}
			raf.seek(pos--);
		} while (readLeInt(raf, tempBuff) != 101010256L);
		
		// Skips the three 2-byte disk fields so the next short is the total entry count.
		raf.skipBytes(6);
		
		int count = readLeShort(raf,tempBuff);
		// Skips the 4-byte directory size, leaving the directory's start offset next.
		raf.skipBytes(4);
		int centralOffset = readLeInt(raf, tempBuff);
		
		// Sized so the default 0.75 load factor holds every entry without rehashing: a count of 10
		// gives capacity 15 and threshold 11.
		entries = new HashMap<String,ZipEntry>(count + count / 2);
		entriesName = new ArrayList<String>();
		
		raf.seek(centralOffset);
		// Shared by name and comment reads and grown to the larger of the two lengths when needed.
		byte[] buffer = new byte[16];
		for (int i = 0; i < count; i++) {
			// Reads exactly 46 bytes, the fixed part of one central record; all offsets below are
			// inside it.
			raf.read(tempBuff);
			if (readLeInt(tempBuff, 0) != 33639248L) {
				throw new ZipException("Wrong Central Directory signature: "
						+ name);
			}

			int method = readLeShort(tempBuff, 10);
			int dostime = readLeInt(tempBuff, 12);
			int crc = readLeInt(tempBuff, 16);
			int csize = readLeInt(tempBuff, 20);
			int size = readLeInt(tempBuff, 24);
			int nameLen = readLeShort(tempBuff, 28);
			int extraLen = readLeShort(tempBuff, 30);
			int commentLen = readLeShort(tempBuff, 32);
			int offset = readLeInt(tempBuff, 42);

			// Name, extra field and comment follow the fixed part in that order and are consumed
			// in that order, so the next pass starts at the next record.
			int needBuffer = Math.max(nameLen, commentLen);
			if (buffer.length < needBuffer) {
				buffer = new byte[needBuffer];
			}
			raf.read(buffer, 0, nameLen);
			// Decoded with the current encoding; since the map is cached, setEncoding only affects
			// names if it is called before the first read.
			String name =  new String(buffer, 0, nameLen,encoding);

			ZipEntry entry = new ZipEntry(name);
			entry.setMethod(method);
			// Masking turns the signed ints into unsigned longs, so -1 becomes 4294967295.
			entry.setCrc(crc & 0xffffffffL);
			entry.setSize(size & 0xffffffffL);
			entry.setCompressedSize(csize & 0xffffffffL);
			entry.setDOSTime(dostime);
			
			if (extraLen > 0) {
				byte[] extra = new byte[extraLen];
				raf.read(extra);
				entry.setExtra(extra);
			}
			if (commentLen > 0) {
				raf.read(buffer, 0, commentLen);
				entry.setComment(new String(buffer, 0, commentLen, encoding));
		    }
			// This is where the entry's local header starts, which checkLocalHeader checks before
			// any data is read.
			entry.offset = offset;
			entries.put(name, entry);
			entriesName.add(name);
		}
	}
	
    /**
     * Closes the ZIP file.
     * <p>
     * Once this file is closed, it must not be used for any other
     * purpose than to call <code>getName()</code>.
     * 
     * @throws XSyncException 
     */
    public void close() throws XSyncException { 
        // Takes the lock so close cannot run in the middle of a directory or header read; once
        // closed is set, getEntries throws IllegalStateException.
        synchronized (raf) { 
            closed = true; 
            entries = null;
            raf.close();
        }
    }

    /**
     * Ensures that the <code>close()</code> method of this ZIP file is
     * called when there are no more references to it.
     * 
     * @throws XSyncException 
     */
    @Override protected void finalize() throws XSyncException {
        // Closes only when close was not already called.
        if (!closed && raf != null) {
            this.close();
        }
    }

    /**
     * Returns an enumeration of the ZIP file entries.
     * 
     * @return an enumeration of the ZIP file entries, or <code>null</code> on error.
     */
    public Enumeration<ZipEntry> entries() { 
		// Read failures give null. IllegalStateException after close is not among the caught
		// types, so it reaches the caller.
		try {
			getEntries();
			return new ZipEntryEnumeration(this.entries,entriesName);
		} catch (XSyncException ioe) {
		} catch (ZipException e) {
		} catch (IOException e) {
		}
        return null;
    } 

    /**
     * Returns all entries of the ZIP file, reading them on first use.
     * 
     * @return the entries keyed by name.
     */
    public HashMap<String,ZipEntry> getEntries() throws XSyncException, IOException {
        // The closed check comes before the lazy read, so a closed file never re-parses its
        // directory.
        synchronized(raf) {
            if (closed) {
                throw new IllegalStateException(
                        "ZipFile has closed: " + name);
            }
            if (entries == null) {
                // Initialize the entries
                readEntries();
            }
            return entries;
        }
    }
    /**
     * Returns the entry with the specified name, if any.
     * 
     * @param name
     *            the name of the entry in the ZIP file.
     * @return the specified ZIP entry, or <code>null</code>.
     */
    public ZipEntry getEntry(String name) { 
        try {
			HashMap<String,ZipEntry> entries = getEntries();
			ZipEntry entry = entries.get(name);
			// Exact name match only; the stored entry itself is never returned, only what clone
			// gives for it.
			return entry != null ? (ZipEntry)entry.clone() : null;
		} catch (XSyncException ioe) {
		} catch (ZipException e) {
		} catch (IOException e) {
		}
		return null;

    } 

    /**
     * Holds the 30-byte fixed local header; only used while the lock on raf is held.
     */
    private byte[] locBuf = new byte[30];

	/**
     * Check the local header and return the offset to local data.
     */
    private long checkLocalHeader(ZipEntry entry) throws IOException, XSyncException {
        synchronized (raf) {
        	 // Jump to the local header of the entry.
            raf.seek(entry.offset);
            raf.read(locBuf);
            if (readLeInt(locBuf, 0) != 67324752L) {
                throw new ZipException("Wrong Local header signature: " + name);
            }
            if (entry.getMethod() != readLeShort(locBuf, 8)) {
                throw new ZipException("Compression method mismatch: " + name);
            }
            // The local name length must equal the name re-encoded with the current encoding, so
            // changing the encoding after the directory was read can make this check fail.
            if (entry.getName().getBytes(encoding).length != readLeShort(locBuf, 26)/** nameLength*/) {
                throw new ZipException("file name length mismatch: " + name);
            }
            // Despite its name this holds name length plus local extra length, read from the local
            // header because it can differ from the central one: offset 100, a 5-byte name and no
            // extra give a data start of 135.
            int extraLen = entry.getName().getBytes(encoding).length + readLeShort(locBuf, 28) /** extraLength */;
            return entry.offset + 30 + extraLen;
        }
    }

    /**
     * Returns an input stream on the data of the specified ZIP file entry.
     * @param entry
     *            the ZIP file entry.
     * @return an input stream of the data contained in the ZIP file entry.
     * @throws ZipException 
     */
    public InputStream getInputStream(ZipEntry entry,Date definedDate,Context context) throws IOException, XSyncException { 
        // Looks the entry up again by name, so the offset and sizes used always come from the
        // stored entry, not from the caller's object; an unknown name throws
        // NoSuchElementException.
        HashMap<String,ZipEntry> entries = getEntries();
        String name = entry.getName();
        ZipEntry zipEntry = entries.get(name);
        if (zipEntry == null) {
            throw new NoSuchElementException(name);
        }
        
        InputStream stream = null;
        
        // Create the proper rawStream for the requested entry
        long start = this.checkLocalHeader(zipEntry);
        switch (zipEntry.getMethod()) {
            case ZipEntry.STORED:
                // For stored entries the compressed size is the data length.
                stream = new BufferedInputStream(new PartialInputStream(xSyncContent.
                		getInputStream(definedDate,context), start, zipEntry
                        .getCompressedSize()));
                break;
            case ZipEntry.DEFLATED:
                // Add extra dummy bytes for the expected behavior of the
                // Inflater
                stream = new java.util.zip.InflaterInputStream(new BufferedInputStream(new PartialInputStream(xSyncContent.
                		getInputStream(definedDate,context), start, zipEntry
                        .getCompressedSize() + 4)), new Inflater(true));
                break;
            default:
                throw new ZipException("Unknown compression method " + zipEntry.getMethod());
        }
        return stream;
    }
    
    public InputStream getInputStream(ZipEntry entry,Context context) throws IOException, XSyncException { 
    	// Uses the current time as the date.
    	return getInputStream(entry,new Date(),context);
    }

    /**
     * Returns the name of this ZIP file.
     * 
     * @return the name of this ZIP file.
     */
    public String getName() { 
        return name;
    }
    
    /**
     * Returns the number of entries in this ZIP file.
     * 
     * @return the number of entries in this ZIP file.
     */
    public int size() {
        // Read failures are reported as 0 entries.
        try {
			return getEntries().size();
		} catch (IOException ioe) {
		} catch (XSyncException e) {
		}
        return 0;
    } 

    /**
     * Walks the names list by index and looks each name up in the map captured at construction, so
     * it keeps working after close sets the field to null.
     */
    private static class ZipEntryEnumeration
		implements Enumeration<ZipEntry> { private final HashMap<String,ZipEntry> elements;

        int pos = 0;
        
        int totalEntry = 0;
        
        private final ArrayList<String> names;

	public ZipEntryEnumeration(HashMap<String,ZipEntry> elements, ArrayList<String> names) {
		this.elements = elements;
		this.names = names;
		// Fixed at construction; the count includes any duplicate names.
		this.totalEntry = names.size();
	}

	public boolean hasMoreElements() {
		if( this.pos < this.totalEntry ){
	    	return true;
		}
		else{
			return false;
		}
	}

	public ZipEntry nextElement() {
		// Past the end, names.get throws IndexOutOfBoundsException.
		return  (ZipEntry)elements.get(names.get(pos++)).clone();
	}
    }

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Must be set before the first getEntries call to affect entry names and comments.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}

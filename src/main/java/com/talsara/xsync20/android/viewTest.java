/*
 * Activity that times decrypting and extracting parts of an encrypted content zip and then shows
 * one extracted HTML page in a WebView. onCreate opens the archive through initXSyncThings, which
 * builds the paths under external storage and caches the entry map, and then calls loadPage.
 * loadPage extracts the option's resource list, the numbered page and any media file into the
 * output directory and points the WebView at the page. When the page finishes loading, those files
 * are deleted again. The buttons step the page number from 1 to 10 with wraparound, and the
 * spinner switches option and archive and reopens it.
 */
package com.talsara.xsync20.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.talsara.xsync.PerformanceMeasurement;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncZipFile;
import com.talsara.xsync.core.ZipEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class viewTest extends Activity{
	Button btnNext = null;
	Button btnPrevious = null;
	WebView testView = null;
	Spinner spnOptSelector = null;
	
	String testName = "viewTest";//Class Name.
	public enum viewTestOpt{
		textbook,
		cartoon,
		landscape,
		audioContent,
		videoContent,
		;
		/**
		 * Spinner positions index this array, so the spinner's items must appear in the same
		 * order.
		 */
		public static viewTestOpt[] opt = {textbook, cartoon, landscape, audioContent,videoContent};
	}
	viewTestOpt crrViewOpt = viewTestOpt.landscape;
	
	/**
	 * Starts as viewTest_landscape_enc.zip; the spinner later replaces it with the selected text
	 * plus _enc.zip.
	 */
	String srcContentName = testName+"_"+crrViewOpt+"_enc.zip";
	/**
	 * When false, nothing is opened, extracted or deleted, and only the page load is timed.
	 */
	boolean decompNdecryptTest = true;//for performance check add some steady state
	
	/**
	 * Kept between 1 and maxContentIdx by the button listeners.
	 */
	int crrContentIdx = 1;
	final int maxContentIdx = 10;

	String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
	String srcContentPath = null;
	String decOutPath = null;
	String decOutDir = null;
	String deviceKey = null;
	
	/**
	 * Filled with the map returned by getEntries, so lookups use the zip file's cached directory.
	 */
	HashMap<String, ZipEntry> xsyncContentEntryMap = new HashMap<String,ZipEntry>();
	XSyncContent xsyncContent = null;
	XSyncZipFile xsyncZipContent = null;
	ZipEntry crrEntry = null;
	InputStream crrStream = null;
	FileOutputStream fileOutStream = null;
	
	PerformanceMeasurement speedChecker = new PerformanceMeasurement();
	
	/**
	 * Every name must be an entry in the archive, since decompEntry looks each one up; names
	 * ending in '/' are directory entries.
	 */
	String[] textbookResFile = 
	{ "css/",
	  "css/stylesheet.css",
	  "css/the_hound_of_the_baskervilles-AAH812.css",
	  "images/",
	  "images/9780316000000.jpg",
	  "images/Moby-Dick_FE_title_page.jpg",
	  "images/igp_logo_600.png",
	  "images/Conan_doyle.jpg",
	  "images/baskervilles_cover_bbeb.jpg",
	 };
	
	String[] cartoonResFile = 
	{ "css/",
	  "css/default.css",
	  "images/",
	  "images/11.jpg",
	  "images/12.jpg",
	 };
	
	String[] audioContentResFile = 
	{ "css/",
	  "css/default.css",
	  "images/",
	  "images/11.jpg",
	  "images/12.jpg",
	 };
	
	String[] videoContentResFile = 
	{ "css/",
	  "css/default.css",
	  "images/",
	  "images/11.jpg",
	  "images/12.jpg",
	 };
	
	String[] landscapeResFile = 
	{ "css/",
	  "css/default.css",
	 };
	
	void initXSyncThings() throws XSyncException, IOException
	{
		// For landscape the archive path becomes
		// root/XSyncTest/viewTest/viewTest_landscape_enc.zip and the output directory
		// root/XSyncTest/viewTest/viewTest_landscape.
		srcContentPath = externalStorageRoot + "/XSyncTest/" + testName;
		decOutPath = srcContentPath + "/" + testName + "_" + crrViewOpt;
		decOutDir = decOutPath;
		srcContentPath = srcContentPath + "/" + srcContentName;
		
		// This local shadows the field of the same name, so setting it to null below leaves the
		// field holding the directory path.
		File decOutDir = new File(decOutPath);
		if( false==decOutDir.exists() ){
			decOutDir.mkdirs();
		}
		decOutDir = null;
		
		// Appends a file name inside the output directory, for example
		// .../viewTest_landscape/viewTest_viewTest_landscape_enc.zip.
		decOutPath += "/" + testName + "_" + srcContentName;
		
		deviceKey = "dev0123456789";
		
		if(decompNdecryptTest){
			// Cleared first, so content that fails to open leaves none behind for another option.
			xsyncZipContent = null;
			xsyncContent = new XSyncContent(new File(srcContentPath),deviceKey);
			xsyncZipContent = new XSyncZipFile(xsyncContent, this);
			// getEntries parses the whole central directory here, so structure errors surface at
			// open time rather than at page load.
			xsyncContentEntryMap = xsyncZipContent.getEntries();
		}
	}
	
	// Extracts one entry below decOutDir; entry names are taken as relative paths.
	int decompEntry(String entryName) throws IOException, XSyncException
	{
		// Returns the number of bytes written, which is 0 for directory entries.
		int readBytes = 0;
		int totalBytes = 0;
		byte[] buf = new byte[1024];
		String decFileName;
		File decFile;
		
		speedChecker.startTime(0);
		// A name missing from the map leaves crrEntry null, and isDirectory then throws
		// NullPointerException.
		crrEntry = xsyncContentEntryMap.get(entryName);
		
		// Entry names are appended to the output directory as they stand, and their parent
		// directories are created first.
		decFileName = decOutDir + "/" + entryName;
		decFile = new File(decFileName);
		File parent = decFile.getParentFile();
		if(!parent.exists()){ //directory
			parent.mkdirs();
		}
		
		if( crrEntry.isDirectory() ){
			decFile.mkdir();
			// Directory entries are timed with -1 because no data is copied.
			speedChecker.endTime(-1);
		}
		else{
			crrStream = xsyncZipContent.getInputStream(crrEntry, this);
			fileOutStream = new FileOutputStream(decFile);
			try {
				// Copies in 1 KB chunks until the stream returns -1; for deflated entries the
				// count is in decompressed bytes.
				while(-1 != (readBytes=crrStream.read(buf, 0, buf.length)) ){
					fileOutStream.write(buf, 0, readBytes);
					totalBytes += readBytes;
				}
			} finally {
				fileOutStream.close();
				crrStream.close();
			}
			speedChecker.endTime(totalBytes);
		}
		
		speedChecker.displayResult("\t\tdecompEntry: " + entryName );
		return totalBytes;
	}
	
	/**
	 * Gives one list per option; loading and deleting both use it, so they act on the same names.
	 */
	String[] getResouce(viewTestOpt opt)
	{
		switch(opt)
		{
		case textbook:
			return textbookResFile;
		case cartoon:
			return cartoonResFile;
		case audioContent:
			return audioContentResFile;
		case videoContent:
			return videoContentResFile;
		case landscape:
			return landscapeResFile;
		default:
			return null;
		}
			
	}
	
	int loadResource() throws IOException, XSyncException
	{
		return loadResource(viewTestOpt.textbook);
	}
	
	/**
	 * Sums the bytes of every listed resource; the first failing entry stops the loop and its
	 * exception propagates.
	 */
	int loadResource(viewTestOpt opt) throws IOException, XSyncException
	{
		int totalBytes = 0;
		String[] crrRes = getResouce(opt);
		
		for(String resFileName : crrRes ){
			totalBytes += decompEntry( resFileName );
		}
		return totalBytes;		
	}
	
	void deleteResource()
	{
		deleteResource(viewTestOpt.textbook);
	}
	
	/**
	 * Removes only the listed resources; the page and its media file are deleted separately in
	 * onPageFinished.
	 */
	void deleteResource(viewTestOpt opt)
	{
		if(decompNdecryptTest){
			String[] crrRes = getResouce(opt);
			for(String resFileName : crrRes ){
				new File(decOutDir + "/" + resFileName).delete();
			}
		}
	}
	
	/**
	 * Returns 0, or -1 if extraction failed; the WebView is pointed at the page file either way.
	 */
	int loadPage(int contentIdx) {
		speedChecker.startTime();
		
		int retval = 0;

		// Page 3 loads 3.html.
		String loadFile = String.valueOf(contentIdx) + ".html";
		int totalBytes = 0;
		String prefix = null;
		String extraFileName = null;

		// Nothing is decoded when no content archive could be opened.
		if (decompNdecryptTest && null != xsyncZipContent) {
			try {
				speedChecker.startTime(0);
				totalBytes = loadResource(crrViewOpt);
				speedChecker.endTime(totalBytes);
				speedChecker.displayResult("\tgetting resources");

				speedChecker.startTime(0);
				totalBytes = decompEntry(loadFile);

				// Except for the textbook type, load an additional media file
				// for each content page.
				if (viewTestOpt.cartoon == crrViewOpt) {
					// Cartoon and landscape pages take an image with the page number, so page 3
					// also extracts images/3.jpg, while audio and video always extract the same
					// single file.
					prefix = "images/";
					extraFileName = prefix + String.valueOf(contentIdx) + ".jpg";
					totalBytes += decompEntry(extraFileName);
				} else if (viewTestOpt.landscape == crrViewOpt) {
					prefix = "images/";
					extraFileName = prefix + String.valueOf(contentIdx) + ".jpg";
					totalBytes += decompEntry(extraFileName);
				} else if (viewTestOpt.audioContent == crrViewOpt) {
					prefix = "audio/";
					extraFileName = prefix + "1.mp3";
					totalBytes += decompEntry(extraFileName);
				} else if (viewTestOpt.videoContent == crrViewOpt) {
					prefix = "video/";
					extraFileName = prefix + "1.mp4";
					totalBytes += decompEntry(extraFileName);
				}
				speedChecker.endTime(totalBytes);
				speedChecker.displayResult("\tgetting html");

			} catch (IOException e) {
				e.printStackTrace();
				retval = -1;
			} catch (XSyncException e) {
				e.printStackTrace();
				retval = -1;
			}
		}

		// Load page
		testView.loadUrl("file://" + decOutDir + "/" + loadFile);
		speedChecker.endTime();
		speedChecker.displayResult("loadPage");

		//delete decoded files once the page has loaded; loadUrl returns before the view reads them.
		final String pageFile = loadFile, extraFile = extraFileName, pageDir = decOutDir;
		// The names are fixed here so the deletion in the callback acts on this page's files even
		// after the fields change.
		final viewTestOpt pageOpt = crrViewOpt;
		// Each call installs a new client, so only the most recently loaded page's files are
		// deleted when loading finishes.
		testView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Files are removed only while the view is shown and extraction is enabled.
				if (decompNdecryptTest && testView.isShown() ) {
					new File(pageDir + "/" + pageFile).delete();
					if (null != extraFile) {
						new File(pageDir + "/" + extraFile).delete();
					}
					deleteResource(pageOpt);
				}
			}
		});

		testView.destroyDrawingCache();
		return retval;
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewtest);
        
        //Button setting.
        btnNext = (Button)findViewById(R.id.btnNext);
        btnPrevious = (Button)findViewById(R.id.btnPrevious);
        
        btnNext.setOnClickListener(btnNext_Listener);
        btnPrevious.setOnClickListener(btnPrevious_Listener);
        
        //WebView Setting.
        testView = (WebView)findViewById(R.id.testView);
        testView.getSettings().getJavaScriptEnabled();
        
        spnOptSelector = (Spinner)findViewById(R.id.spnOptSelector);
        ArrayAdapter<CharSequence> spnAdapter = 
        	ArrayAdapter.createFromResource(
        			this,
        			R.array.optSelector,
        			android.R.layout.simple_spinner_item
        			);
        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnOptSelector.setAdapter(spnAdapter);
        spnOptSelector.setOnItemSelectedListener(spnOptSelecter_ItemSelListener);
        
        // Open errors are only printed, and loadPage still runs after them.
        try {
			initXSyncThings();
		} catch (XSyncException e) {
			e.printStackTrace();
		} catch(IOException io) {
			io.printStackTrace();
		}
        
        loadPage(crrContentIdx);
    }
    
    void setOpt(viewTestOpt opt)
    {
    	crrViewOpt = opt;
    }
    viewTestOpt getOpt()
    {
    	return crrViewOpt;
    }
    
    View.OnClickListener btnNext_Listener = new View.OnClickListener(){
    	public void onClick(View v) {
    		// Going past page 10 wraps to 1.
    		crrContentIdx++;
    		if( maxContentIdx < crrContentIdx ){
    			crrContentIdx = 1;
    		}
    		loadPage(crrContentIdx);
			
		}
    };
    
    View.OnClickListener btnPrevious_Listener = new View.OnClickListener(){
    	public void onClick(View v) {
    		// Going below 1 wraps to 10.
    		crrContentIdx--;
    		if( 0 >= crrContentIdx ){
    			crrContentIdx = maxContentIdx;
    		}
    		loadPage(crrContentIdx);
    	}
    };
    
    AdapterView.OnItemSelectedListener spnOptSelecter_ItemSelListener = new AdapterView.OnItemSelectedListener(){
    	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    		String opt = parent.getItemAtPosition(pos).toString();
    		// The archive name comes from the spinner text without the viewTest prefix that the
    		// initial name has.
    		srcContentName = opt+"_enc.zip";
    		crrViewOpt = viewTestOpt.opt[pos];
    		
    		try {
				// Reopens the selected archive but loads no page; the new option shows on the next
				// button press.
				initXSyncThings();
			} catch (XSyncException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	public void onNothingSelected(AdapterView<?> arg0) {
		}
    	
    };
    
}

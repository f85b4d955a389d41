/*
 * Parses a license XML document into plain fields and a list of Permission objects, all in one
 * pass from the constructor. Text values come from the root element's TYPE attribute and its LID,
 * WHEN, CID and TITLE children. Every PERMISSION element becomes one Permission of type COUNT,
 * SUBSCRIPTION or DURATION. A bad issue date is only logged, but a bad permission aborts
 * construction with an XSyncException. The getters then serve the parsed values, and
 * copyPermission hands out a detached list.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The LicenseInfo class is an internal class manages a license information.
 */
public class LicenseInfo {
	private String type = null;
	private String licenseId = null;
	private Date issueDate = null;
	private String cid = null;
	private String title = null;
	/**
	 * Each instance holds its own formatters: sdf parses the WHEN issue date and sdf2 parses
	 * permission begin and end timestamps.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private SimpleLogger log = SimpleLogger.getInstance();
	private List<Permission> permissionList = new ArrayList<Permission>();
	
	protected LicenseInfo (Document doc) throws XSyncException {
		init(doc);
	}
	
	/**
	 * init appends to permissionList without clearing it, so a second call would add the
	 * permissions again.
	 */
	protected void init(Document doc) throws XSyncException {
		type = doc.getDocumentElement().getAttribute("TYPE");
		licenseId = XMLUtil.getElementValue(doc.getDocumentElement(),"LID");
		
		String when = XMLUtil.getElementValue(doc.getDocumentElement(),"WHEN");
		
		// If the date does not parse, the failure is only logged and issueDate stays null. Callers
		// of getIssueDate must allow for null.
		try {
			issueDate = sdf.parse(when);
		} catch (Exception e) {
			log.warn(this, "date format parsing error! " + e.getMessage());
		}

		cid = XMLUtil.getElementValue(doc.getDocumentElement(), "CID");
		title = XMLUtil.getElementValue(doc.getDocumentElement(), "TITLE");
		// getElementsByTagName finds PERMISSION elements at any depth and in document order, which
		// is the order later lookups search.
		NodeList nl = doc.getElementsByTagName("PERMISSION");
		for (int i = 0; i < nl.getLength(); i++) {
			Permission permission = new Permission();
			Element elePermission = (Element)nl.item(i);
			String name = elePermission.getAttribute("NAME");
			// The NAME attribute selects which fields are filled. COUNT and DURATION read an
			// integer VALUE, and SUBSCRIPTION reads BEGINDATE and ENDDATE. A non-numeric VALUE is
			// rethrown as an XSyncException with the original cause attached.
			if ("COUNT".equals(name)) {
				permission.setType("COUNT");
				try {
					permission.setCount(Integer.parseInt(elePermission.getAttribute("VALUE")));
				} catch (Exception e) {
					throw new XSyncException(2147796481L, "invalid coount. [" + elePermission.getAttribute("VALUE") + "]", e);
				}
			} else if ("SUBSCRIPTION".equals(name)) {
				permission.setType("SUBSCRIPTION");
				String strBeginDate = elePermission.getAttribute("BEGINDATE");
				String strEndDate = elePermission.getAttribute("ENDDATE");
				
				if (strBeginDate == null && strEndDate == null) throw new XSyncException(2147796481L, "begine, end date is null.");
				
				try {
					if (strBeginDate != null) permission.setBeginDate(sdf2.parse(elePermission.getAttribute("BEGINDATE")));
				} catch (ParseException e) {
					throw new XSyncException(2147796481L, "invalid begin date. [" + elePermission.getAttribute("BEGINDATE") + "]", e);
				}
				try {
					if (strEndDate != null) permission.setEndDate(sdf2.parse(elePermission.getAttribute("ENDDATE")));
				} catch (ParseException e) {
					throw new XSyncException(2147796481L, "invalid end date. [" + elePermission.getAttribute("ENDDATE") + "]", e);
				}
			} else if ("DURATION".equals(name)) {
				permission.setType("DURATION");
				try {
					permission.setDuration(Integer.parseInt(elePermission.getAttribute("VALUE")));
				} catch (Exception e) {
					throw new XSyncException(2147796481L, "invalid duration. [" + elePermission.getAttribute("VALUE") + "]", e);
				}
			} else {
				// Any other NAME stops parsing of the whole license, so one unknown permission
				// makes the document unusable.
				throw new XSyncException(2147796481L, "invalid permission name.");
			}
			
			// Only fully parsed permissions reach the list, because every failure above throws
			// before this line.
			permissionList.add(permission);
		}
	}
	
	protected String getType() {
		return type;
	}
	
	protected String getLicenseId() {
		return licenseId;
	}
	
	protected Date getIssueDate() {
		return issueDate;
	}
	
	protected String getCid() {
		return cid;
	}
	
	protected String getTitle() {
		return title;
	}
	
	/**
	 * Returns the first permission whose type matches. If several share a type, later ones are
	 * never returned, and null means none match. init always sets a type, so getType() here is not
	 * null for parsed entries.
	 */
	protected Permission getPermission(String type) {
		for (int i = 0; i < permissionList.size(); i++) {
			if (permissionList.get(i).getType().equals(type)) {
				return permissionList.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Builds new Permission objects field by field, so callers can change the list or its entries
	 * without affecting this license's own list.
	 */
	protected List<Permission> copyPermission() {
		List<Permission> copyPermission = new ArrayList<Permission>(); 
		
		for (int i = 0; i < permissionList.size(); i++) {
			Permission newPermission = new Permission();
			newPermission.setBeginDate(permissionList.get(i).getBeginDate());
			newPermission.setCount(permissionList.get(i).getCount());
			newPermission.setDuration(permissionList.get(i).getDuration());
			newPermission.setEndDate(permissionList.get(i).getEndDate());
			newPermission.setType(permissionList.get(i).getType());
			copyPermission.add(newPermission);
		}
		
		return copyPermission;
	}
}

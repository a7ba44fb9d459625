package allaVik;

import _dasPackage.DeviceInfo;
import _dasPackage.DeviceInfoSequenceHolder;
import _dasPackage.MeterInfo;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Configuration access for the meter file. Every operation is static and works on shared tables:
 * mtrCfgH holds "meter_info" (a Hashtable of String values) and "devices_info" (a Hashtable from
 * device_id to one Hashtable per device). Every public read or change reloads these tables from
 * the file first. updateXmlFile alone writes the current tables back without reloading. Results
 * are long status codes, with text appended to the caller's statusX.
 */
public class MeterConfigFileHandler  extends xmlFH {
	/**
	 * Constructor of the MeterConfigFileHandler class
	 * 
	 */	
	public MeterConfigFileHandler () {
			// The no-argument form always takes the "prod" settings, including the path that
			// updateXmlFile writes to.
			setRunLvl ("prod");
			setDebugLevel(0);
			setDefaultPath ("/etc/opt/meter/meter.xml");
			return;
	} 
    /**
	 * Constructor of the MeterConfigFileHandler class
	 * 
	 * @param runLevel the run level "prod", "test", "dev"
	 */
	public MeterConfigFileHandler (String runLevel) {		
		logThis (">>> MeterConfigFileHandler.constructor()");
		// A null runLevel makes equals throw here. The catch below only logs it, so none of the
		// setters run.
		try {
			// Only "prod", "test" and "dev" are accepted, compared case sensitively.
			if (runLevel.equals("prod")) {
				logThis ("rnLvl: " + runLevel);								
				setRunLvl ("prod");
				setDebugLevel(0);
				setDefaultPath ("/etc/opt/meter/meter.xml");
			}
			else if (runLevel.equals("test")) {
				logThis ("rnLvl: " + runLevel);							
				setRunLvl ("test");
				setDebugLevel(0);
				// test and dev both use meter.1.xml, in different directories. Only prod uses
				// meter.xml.
				setDefaultPath ("/etc/opt/meter/meter.1.xml");
			}			
			else if (runLevel.equals("dev")) {
				logThis ("rnLvl: " + runLevel);							
				setRunLvl ("dev");
				setDebugLevel(0);
				setDefaultPath ("/tmp/meteruser/meter.1.xml");
			}
			else {
				logThis ("invalid run level: " + runLevel);
				// Any other run level ends the whole JVM with NOT_INIT_ERROR, so the object is
				// never returned.
				System.exit(NOT_INIT_ERROR);
			}
		} catch (Exception e) { 
			logThis(e.toString());
			if (getRunLvl().equals("dev"))
				e.printStackTrace();
		}		
		logThis ("rnLvl: " + runLevel);		
		logThis ("runLevel: " + runLevel);		
	}
    
	/**
	 *  This function normalizes the internal structs.
	 *
     * @return long Return value contains 0 if successful
     *<ul> 
     *	<li>0 Success</li>   
     *  <li>-103 Null structure content</li> 
     *</ul>
	 *@param statusX StringBuffer containing an X Status 
	 */
	 private static long normalizeStruct (StringBuffer statusX) {
    	if (mtrCfgH == null) {
    		statusX.append("null struct");
    		return MTR_NULL_ERROR;
    	}
    	
    	// Links the tables filled by storeDom2Struct into mtrCfgH, so later code reaches both
    	// parts only through mtrCfgH. Hashtable rejects null values. If the parse left mtrInfoH or
    	// allDevInfoH null, the put throws and this returns MTR_NULL_ERROR through the catch
    	// below.
    	try {
	    	mtrCfgH.put("devices_info", allDevInfoH);
	    	mtrCfgH.put("meter_info", mtrInfoH);
	    	
	    	logThis ("mtrCfgH.size >" + mtrCfgH.size() +"<");
	    	
	    	logThis ("mtrCfgH.size >" + mtrCfgH.size() +"<");
	      	Hashtable h = (Hashtable) (mtrCfgH.get("meter_info"));      	
	      	logThis ("mtrCfgH.meter_info.size >" + h.size() +"<");
	      	logThis ("mtrCfgH.meter_info.meter_id >" + h.get("meter_id") +"<");
	      	logThis ("mtrCfgH.meter_info.version >" + h.get("version") +"<");
      	
	    	h = (Hashtable) (mtrCfgH.get("devices_info"));
    		logThis ("mtrCfgH.devices_info.size >" + h.size() +"<");
    		Enumeration i = h.keys();
    		while (i.hasMoreElements()) {
    			Hashtable h2 = (Hashtable) (h.get (i.nextElement()));
    			logThis ("mtrCfgH.devices_info.device_id >" + h2.get("device_id") +"<");
    			logThis ("mtrCfgH.devices_info.version >" + h2.get("version") +"<");
    			// EmlArray is allocated with 10 slots and only grows by 10, so a parsed email
    			// array has at least 10 entries and copying the first 10 stays in range. Only
    			// these 10 are logged, and unused slots show as null.
    			String emlRA [] = new String [10];
		   		if ((String[])(h2.get("device_contact_emails"))== null)
		   			logThis ("null 2");
		   		// A device without an email array makes arraycopy throw NullPointerException,
		   		// which turns the whole normalization into MTR_NULL_ERROR.
		   		System.arraycopy ( (String[])(h2.get("device_contact_emails")) 
		   		     , 0, emlRA, 0, 10);
    			logThis ("mtrCfgH.devices_info.device_contact_emails.length >" 
    				+ emlRA.length +"<");
    			for (int j = 0; j< 10; j++)
    				logThis ("emlRA["+j+"]" + " >" + emlRA[j] +"<");
     		}
    		
        } catch (NullPointerException e) {
         	   statusX.append(e.toString());
         	   return MTR_NULL_ERROR;      	   
        }   
    	
	
    	statusX.append("OK");
		return MTR_OK;
	 }
    /**
     * This function return to the caller a MeterInfo object representing 
     * the content of the XmlFile used to create this MeterConfigFileHandler.
     *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li>  
     *  <li>-100 Allocation Error</li>    
     *  <li>-102 XML Parser Configuration Error</li>  
     *  <li>-103 Null structure content</li> 
     *  <li>-101 Invalid Int value</li>  
     *</ul>
     *@param mtrInfo caller mandatory filled MeterInfo structure
     *@param statusX StringBuffer containing an X Status 
     *@see MeterInfo
	 */		
	public static long getMeterInfo (MeterInfo mtrInfo, StringBuffer statusX) { 

		logThis (">>> getMeterInfo()");

		// The three steps run in this order: prepareDom loads the document, storeDom2Struct fills
		// the tables from its root, and normalizeStruct links them into mtrCfgH. Without
		// storeDom2Struct, mtrCfgH would still hold the data of the previous call.
		StringBuffer stsX = new StringBuffer("");
		
		// --- Preparing structs -------------
		if (prepareDom(stsX) != MTR_OK) {
			statusX.append(stsX);

			return MTR_DOM_ERROR;
		}
		
		// statusX collects the text of every step, and allocateValue appends "OK" for each text
		// node. On success it therefore holds many fragments, so callers should test the return
		// code and not compare statusX with "OK".
		if (storeDom2Struct(mtrDoc.getDocumentElement(), statusX) != MTR_OK) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;	
		}
 		    	
		if (normalizeStruct(statusX) != MTR_OK) {
			statusX.append("Normalization Error" + statusX);
			return MTR_ALLOC_ERROR;	
		}    	
    	
      	Hashtable h = (Hashtable) (mtrCfgH.get("meter_info"));
        try {
           	// transportor_protocol is parsed before http_proxy_port. If it is missing, the
           	// NullPointerException skips both numbers and mtrInfo keeps its old values for them.
           	// If only the port is missing, the protocol is already set. Non-numeric text in either
           	// returns MTR_CONV_ERROR before any string field below is copied. Example: "8080"
           	// gives http_proxy_port 8080, while "80a" gives MTR_CONV_ERROR.
           	Integer transportProtocol = new Integer(h.get("transportor_protocol").toString());
		   	mtrInfo.transportor_protocol = transportProtocol;
           	Integer portIntg = new Integer(h.get("http_proxy_port").toString());
           	logThis ("portIntg: " + portIntg);
           	logThis ("intTransportProtocol: " + transportProtocol.intValue());
           	int portInt = portIntg.intValue();
           	logThis ("portInt: " + portInt);
           	mtrInfo.http_proxy_port = portInt;
           	logThis ("mtrInfo.http_proxy_port: " + mtrInfo.http_proxy_port);
        } catch (NumberFormatException e) {
           	   statusX.append( e.toString());
           	   return MTR_CONV_ERROR;
        } catch (NullPointerException e1) {
           	   statusX.append("http_proxy_port is null but optional : ok - proceeding");
        }
              
        // mtrInfo must be non-null because its fields are written in place. A key absent from the
        // file sets the matching field to null.
        mtrInfo.meter_id=(String)h.get("meter_id");
        mtrInfo.version=(String)h.get("version");
        mtrInfo.host_name=(String)h.get("host_name");
        mtrInfo.hardware_id=(String)h.get("hardware_id");
        mtrInfo.domain_name=(String)h.get("domain_name");
        mtrInfo.ip_address=(String)h.get("ip_address");
        mtrInfo.netmask=(String)h.get("netmask");
        
        mtrInfo.gateway_ip=(String)h.get("gateway_ip");        
        mtrInfo.primary_dns_ip=(String)h.get("primary_dns_ip");        
        mtrInfo.secondary_dns_ip=(String)h.get("secondary_dns_ip");        
        mtrInfo.tertiary_dns_ip=(String)h.get("tertiary_dns_ip");
             
        mtrInfo.http_proxy_url=(String)h.get("http_proxy_url");
        mtrInfo.http_proxy_login=(String)h.get("http_proxy_login");
        mtrInfo.http_proxy_passwd=(String)h.get("http_proxy_passwd");
        
        mtrInfo.time_server_ip=(String)h.get("time_server_ip");
        mtrInfo.meter_contact_email =(String)h.get("meter_contact_email");
        mtrInfo.dest_url=(String)h.get("dest_url");
        mtrInfo.human_meter_reader_flag =(String)h.get("human_meter_reader_flag");
                
        mtrInfo.smtp_subject =(String)h.get("smtp_subject");
        mtrInfo.smtp_host =(String)h.get("smtp_host");
        mtrInfo.smtp_address =(String)h.get("smtp_address");
        mtrInfo.smtp_mx_domain =(String)h.get("smtp_mx_domain");
        mtrInfo.smtp_sender =(String)h.get("smtp_sender");
    	
        if ((mtrInfo == null) && (mtrCfgH.isEmpty())) {
    		statusX.append("Allocation Error");
    		return MTR_ALLOC_ERROR;			    		
        }

    	statusX.append("OK");
        return MTR_OK;
	}
	
	/**
	 * This function sets in memory the caller provided MeterInfo Object
	 * 
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li>   
     *  <li>-103 Null structure</li> 
     *  <li>-107 XML file Update Error</li>   
     *</ul>
	 *@param mtrInfo caller filled MeterInfo structure
	 *@param statusX StringBuffer containing an X Status 
	 */
	public static long setMeterInfo (MeterInfo mtrInfo, StringBuffer statusX) { 

		logThis (">>> setMeterInfo()");		
		
        if (mtrInfo == null) 	{
    		statusX.append("mtrInfo is null");      	 
    		logThis ("<<< setMeterInfo() NULL_ERROR");		
    		return MTR_NULL_ERROR;			
        }
		// --- Preparing structs -------------
		StringBuffer stsX = new StringBuffer("");
		// The file is reloaded first so that "devices_info" in mtrCfgH matches the file. Only
		// "meter_info" is replaced below, and updateXmlFile writes both parts back.
		if (prepareDom(stsX) != MTR_OK) {
			statusX.append(stsX);
			return MTR_DOM_ERROR;
		}
		if ((storeDom2Struct(mtrDoc.getDocumentElement(), statusX) != MTR_OK)
				|| (normalizeStruct(statusX) != MTR_OK)) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;
		}
        Hashtable h;
    	try {
        // The new table replaces "meter_info" as a whole, so every meter field comes from mtrInfo
        // and nothing from the file survives in this part. Hashtable rejects null values. A null
        // in any field put outside the inner try blocks reaches the outer catch, which returns
        // MTR_NULL_ERROR before meter_info is replaced or the file is written.
        h = new Hashtable();
        
        h.put("meter_id", mtrInfo.meter_id);
        h.put("version", mtrInfo.version);
        h.put("host_name", mtrInfo.host_name);
        h.put("hardware_id", mtrInfo.hardware_id);
        h.put("domain_name", mtrInfo.domain_name);
                
        h.put("ip_address", mtrInfo.ip_address);
        h.put("netmask", mtrInfo.netmask);
        
        h.put("gateway_ip", mtrInfo.gateway_ip);
        
        h.put("primary_dns_ip", mtrInfo.primary_dns_ip);
        h.put("primary_dns_ip", mtrInfo.primary_dns_ip);
           	// secondary_dns_ip, tertiary_dns_ip and time_server_ip may be null. Each is put inside
           	// its own try, so a null only leaves the key out and notes it in statusX.
           	try {
           	   h.put("secondary_dns_ip", mtrInfo.secondary_dns_ip);
           	   } catch (NullPointerException e1) {
           	   	statusX.append("secondary_dns_ip is null but optional : ok - proceeding");
        	}
           	try {
           	   h.put("tertiary_dns_ip", mtrInfo.tertiary_dns_ip);
           	   } catch (NullPointerException e1) {
           	   	statusX.append("tertiary_dns_ip is null but optional : ok - proceeding");
        	}
        
        h.put("http_proxy_url", mtrInfo.http_proxy_url);
        h.put("http_proxy_login", mtrInfo.http_proxy_login);
        h.put("http_proxy_passwd", mtrInfo.http_proxy_passwd);
        
        try {
           Integer portIntg = new Integer(mtrInfo.http_proxy_port);
           logThis ("portInteger: " + portIntg);
           // Numbers are stored as decimal strings. dumpStruct2Dom casts every value to String,
           // and getMeterInfo parses them back with new Integer(...toString()). Example: port 3128
           // is stored as "3128".
           h.put("http_proxy_port", portIntg.toString() );
           logThis ("portInteger.toString(): " + portIntg.toString() );
        } catch (NullPointerException e) {
           statusX.append("http_proxy_port is null but optional : ok - proceeding");
        }
        
           	try {
           	   h.put("time_server_ip", mtrInfo.time_server_ip);           	   
           	   } catch (NullPointerException e1) {
        		statusX.append("time_server_ip is null but optional : ok - proceeding");
        	}
        	
        h.put("meter_contact_email", mtrInfo.meter_contact_email);
        h.put("dest_url", mtrInfo.dest_url);
        h.put("human_meter_reader_flag", mtrInfo.human_meter_reader_flag);

        // Stored in the same string form as the proxy port. A non-String value here would make
        // dumpStruct2Dom throw ClassCastException.
        h.put("transportor_protocol",  new Integer(mtrInfo.transportor_protocol).toString());
                
        h.put("smtp_subject", mtrInfo.smtp_subject);
        h.put("smtp_host", mtrInfo.smtp_host);
        h.put("smtp_address", mtrInfo.smtp_address);
        h.put("smtp_mx_domain", mtrInfo.smtp_mx_domain);
        h.put("smtp_sender", mtrInfo.smtp_sender);
                
        mtrCfgH.put("meter_info", h);           
        Hashtable h3 = (Hashtable) (mtrCfgH.get("meter_info"));      
       logThis ("mtrCfgH.meter_info.meter_id: " + h3.get("meter_id"));
        } catch (NullPointerException e1) {
           	   statusX.append("a non optional item is null: ABORTING!");
    		logThis ("<<< setMeterInfo() NULL_ERROR");		
    		return MTR_NULL_ERROR;			
        }
        if ((h!= null) && (mtrCfgH.get("meter_info")!= null)) { 
                	
         	logThis ("mtrInfo.meter_id: " + mtrInfo.meter_id);      
        	logThis ("newMtrInfo.get(meter_id): " + h.get("meter_id"));      
        	
			if (updateXmlFile(statusX) != MTR_OK) {
				statusX.append("UpdateXmlFile Error");
				logThis ("<<< setMeterInfo() UPDT_ERROR");		
				return MTR_UPDT_ERROR;	
				}
		
           	statusX.append("OK");
			logThis ("<<< setMeterInfo()");		
        	return MTR_OK;			
        } else{
    		statusX.append("Allocation Error");
    		logThis ("<<< setMeterInfo() ALLOC_ERROR");		
    		return MTR_ALLOC_ERROR;			
        }		
		}
    /**
	 * This function sets in memory the caller provided device id
	 * 
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li>   
     *  <li>-103 Null structure</li> 
     *  <li>-107 XML file Update Error</li>   
     *</ul>
	 *@param mtrID String containing the new MeterId to store
	 *@param statusX StringBuffer containing an X Status 
	 */
	public static long setMeterId (String mtrID, StringBuffer statusX) { 

		logThis (">>> setMeterId()");		
		
    	if (mtrID == null) 	{
    		statusX.append("mtrID is null");      	 
    		logThis ("<<< setMeterId() NULL_ERROR");		
    		return MTR_NULL_ERROR;			
    	}    	

    	StringBuffer stsX = new StringBuffer("");
		
		// --- Preparing structs -------------
		if (prepareDom(stsX) != MTR_OK) {
			statusX.append(stsX);
			return MTR_DOM_ERROR;
		}
    		
		if (storeDom2Struct(mtrDoc.getDocumentElement(), statusX) != MTR_OK) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;	
		}
 		    	
		if (normalizeStruct(statusX) != MTR_OK) {
			statusX.append("Normalization Error" + statusX);
			return MTR_ALLOC_ERROR;	
		}    	

    	if (mtrCfgH == null) {
    		statusX.append("mtrCfgH: null struct");      	 
    		logThis ("<<< setMeterId() NULL_ERROR");		
    		return MTR_NULL_ERROR;			
    	} else {
    		logThis ("mtrCfgH: not null struct, ok proceeding");      	        		
    	}
    	
    	try {
		 	Hashtable h3 = (Hashtable) (mtrCfgH.get("meter_info"));
    		// The table held in mtrCfgH is changed in place, so the new id is what updateXmlFile
    		// writes.
    		h3.put("meter_id", mtrID);    		
		 	h3 = (Hashtable) (mtrCfgH.get("meter_info"));
    		logThis ("mtrCfgH.meter_info.meter_id: " + h3.get("meter_id"));
   	
        } catch (NullPointerException e1) {
           	   statusX.append("a non optional item is null: ABORTING!");
    		logThis ("<<< setMeterId() NULL_ERROR");		
    		return MTR_NULL_ERROR;			
        }
    	    	
        if (mtrCfgH.get("meter_info") != null) {
        	logThis ("mtrID: " + mtrID);      
        	
		if (updateXmlFile(statusX) != MTR_OK) {
			statusX.append("UpdateXmlFile Error");
			logThis ("<<< setMeterId() UPDT_ERROR");		
			return MTR_UPDT_ERROR;	
			}
		
           	statusX.append("OK");
			logThis ("<<< setMeterId()");		
        	return MTR_OK;
        	
        } else {
    		statusX.append("Allocation Error");
    		logThis ("<<< setMeterId() ALLOC_ERROR");		
    		return MTR_ALLOC_ERROR;			
        }
				
        
		}			
    /**
     * Save the modified structure in the file at default path
     *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li>   
     *  <li>-103 Null structure</li> 
     *  <li>-102 XML Parser Configuration Error</li>  
     *  <li>-106 XSL Serialization Error</li>   
     *</ul>
     *@param statusX StringBuffer containing an X Status 
	 */
	public static long updateXmlFile (StringBuffer statusX) {
		logThis (">>> updateXmlFile()");
    	if (mtrCfgH == null) {
    		statusX.append("null struct");      	 
    		logThis ("<<< updateXmlFile() NULL_ERROR");		
    		return MTR_NULL_ERROR;			
    	} 
    	
		// Order matters: storeStruct2Dom rebuilds mtrDoc from mtrCfgH, and only then is mtrDoc
		// serialized. Serializing first would write the document as last loaded, without the table
		// changes. The target is getDefaultPath(), set by the constructor for the run level. No
		// reload happens here, so whatever mtrCfgH holds now is written.
		if (storeStruct2Dom(statusX) != MTR_OK) {
			statusX.append("Allocation Error");
			logThis ("<<< updateXmlFile() DOM_ERROR");		
			return MTR_DOM_ERROR;	
		}
		
    	if (mtrDoc == null) {
    		statusX.append("null doc");      	 
    		logThis ("<<< updateXmlFile() NULL_ERROR");		
    		return MTR_NULL_ERROR;			
    	} 
		if (serializeDoc(getDefaultPath(), statusX) != MTR_OK) {
			statusX.append("Serialization Error");
			logThis ("<<< updateXmlFile() XFORM_ERROR");		
			return MTR_XFORM_ERROR;    		
		}
		statusX.append("OK");
		logThis ("<<< updateXmlFile()");		
		return MTR_OK;	
	}
    /**
     * Add a new device into the configuration.
     *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li> 
     *  <li>-103 Empty structure</li>   
     *  <li>-100 Allocation Error</li>   
     *  <li>-110 Duplicate device id</li>  
     *  <li>-107 XML file Update Error</li>   
     *</ul>
	 *
	 *@param devInfo DeviceInfo Object containing the information of the device to add.
	 *@param statusX StringBuffer containing the X Status 
	 */
	public static long addDevice (DeviceInfo devInfo, StringBuffer statusX){	
		DeviceInfoSequenceHolder devInfoArraySeqHldr= new DeviceInfoSequenceHolder(); 
		StringBuffer stsX = new StringBuffer("");

		long status = _XX_UNKNOWN_ERROR;			
		logThis (">>> addDevice()");
		
		if (devInfo == null) {
			statusX.append("devInfo is null");
			return MTR_NULL_ERROR;
		}		
		// Even if there is no xml devinfo present getAllDevicesInfo will create
		//        a struct
		status = getAllDevicesInfo (devInfoArraySeqHldr, stsX);
		// getAllDevicesInfo returns MTR_NULL_ERROR only when the file has no devices, which is a
		// valid start for an add. Any other failure stops here. Its status text goes to stsX and
		// is dropped.
		if ( (status != MTR_OK) && (status != MTR_NULL_ERROR) ) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;
		}		
		logThis ("getAllDevicesInfo ok: status=" + status);
		
		if (devInfoArraySeqHldr == null) {
			logThis("devInfoArraySeq null");
			statusX.append("devInfoArraySeq null");
        	return MTR_NULL_ERROR ;
		}				
		// After the reload above, this is the table built from the file. The new device goes into
		// it, and updateXmlFile writes it out.
		Hashtable h = (Hashtable) (mtrCfgH.get("devices_info"));
		if (h == null){
			statusX.append("alldviH null");
			return MTR_NULL_ERROR ;
		} else {
			logThis ("alldviH not null: ok");    		
		}

		// Devices are keyed by device_id, so it must be non-null: Hashtable.get(null) throws
		// NullPointerException here, outside any catch. An existing key gives MTR_DUPLICATE_ERROR
		// and nothing is changed.
		Hashtable h2 = (Hashtable) (h.get(devInfo.device_id));
		if ( h2 != null) {
			statusX.append("Duplicate ID");
			return MTR_DUPLICATE_ERROR ;
		} else
			logThis ("id = "+devInfo.device_id+" = ok");    				  		
 		
	  	try {	  		
	   		// Every value must be non-null, including the device_contact_emails array, because
	   		// Hashtable rejects null. h2 is filled before it is put into h, so a rejected device
	   		// never reaches the table or the file. Numbers are stored as decimal strings, the same
	   		// form allocateValue reads from the file.
	   		h2 = new Hashtable();
	   		h2.put("device_id", devInfo.device_id);    	
	   		h2.put("pgo_id", devInfo.pgo_id);    	
	   		h2.put("version", devInfo.version);
	   			   		
	   		h2.put("product_number", devInfo.product_number);	   		
	   		h2.put("device_folder", devInfo.device_folder );
	   		h2.put("device_description", devInfo.device_description); 

	   		h2.put("state",  new Integer(devInfo.state).toString());
	   		h2.put("polling_rate",  new Integer(devInfo.polling_rate).toString());
	   		h2.put("polling_since", devInfo.polling_since);
	   		h2.put("total_polls",  new Integer(devInfo.total_polls).toString());
	   		h2.put("bad_polls",  new Integer(devInfo.bad_polls).toString());
	   		h2.put("device_contact_emails", devInfo.device_contact_emails);	
	   		logThis ("alldviH.size: " + h.size());    				  		
	   	  		
    		h.put(devInfo.device_id, h2);
	   		logThis ("alldviH.size: " + h.size());    				  		
    		h = (Hashtable) mtrCfgH.put("devices_info", h);       		
	   	} catch (NullPointerException e1) {
      	   statusX.append(e1.toString());
      	   return MTR_NULL_ERROR;      	   
	   	}

		if ((mtrCfgH.get("devices_info") == null) || (devInfo == null)) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;			
		}

		logThis ("mtrCfgH.get(devices_info).size() = " 
				+ ((Hashtable) mtrCfgH.get("devices_info")).size() );		
		if (updateXmlFile(statusX) != MTR_OK) {
			statusX.append("xml file update Error");
			return MTR_UPDT_ERROR;	
			}
		statusX.append("OK");
		logThis ("<<< addDevice()");				
		
		return MTR_OK;	
	}
    /**
	 * This function delete a device with the given device id from the current configuration.
	 *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li> 
     *  <li>-103 Empty structure</li>   
     *  <li>-100 Allocation Error</li>   
     *  <li>-104 Unknown device id</li>  
     *  <li>-107 XML file Update Error</li>   
     *</ul>
	 *
	 *@param devID String containing the DeviceInfo attribute id.
	 *@param statusX StringBuffer containing the X Status 
	 */
	public static long deleteDevice (String devID, StringBuffer statusX){	
		DeviceInfoSequenceHolder devInfoArraySeqHldr= new DeviceInfoSequenceHolder(); 
		StringBuffer stsX = new StringBuffer("");

		long status = _XX_UNKNOWN_ERROR;			
		logThis (">>> deleteDevice()");
		
		if (devID == null) {
			statusX.append("devID is null");
			return MTR_NULL_ERROR;
		} else
			logThis ("devID not null");
				
		// Even if there is no xml devinfo present getAllDevicesInfo will create
		//        a struct
		status = getAllDevicesInfo (devInfoArraySeqHldr, stsX);
		// Same reload as addDevice. With no devices, MTR_NULL_ERROR passes here and the lookup
		// below reports the id as unknown.
		if ( (status != MTR_OK) && (status != MTR_NULL_ERROR) ) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;
		}		
		logThis ("getAllDevicesInfo ok: status=" + status);
		
		if (devInfoArraySeqHldr == null) {
			logThis("devInfoArraySeq null");
			statusX.append("devInfoArraySeq null");
        	return MTR_NULL_ERROR ;
		}				
		Hashtable h = (Hashtable) (mtrCfgH.get("devices_info"));
		if (h == null){
			statusX.append("alldviH null");
			return MTR_NULL_ERROR ;
		} else {
			logThis ("alldviH not null: ok");    		
		}
		
		
		// devID was checked for null above because Hashtable.get(null) throws.
		Hashtable h2 = (Hashtable) (h.get(devID));
		if ( h2 == null) {
			statusX.append("Unknown ID : "+devID);
			return MTR_INVALID_ERROR ;
		} else
			logThis ("dviH not null");    					
		try {
		if ( h.remove(devID) == null) {
			logThis ("nothing to remove...proceeding");    					
			statusX.append("Unknown ID : " + devID);
		} else
			logThis ("object removed...complet");    					
			
    	h = (Hashtable) mtrCfgH.put("devices_info", h);       		
	   } catch (NullPointerException e1) {
	   	   logThis ("cannot update after remove");    					
      	   statusX.append(e1.toString());
      	   return MTR_NULL_ERROR;      	   
	   }
		
	   if ( mtrCfgH.get("devices_info") == null ) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;						
		} else
		   	logThis ("update after remove: not null");    					

       	// The removal is written to the file at once. modifyDeviceInfo depends on this, because
       	// its addDevice call reloads from the file.
       	if (updateXmlFile(statusX) != MTR_OK) {
       		statusX.append("xml file update Error");
			return MTR_UPDT_ERROR;	
			}
		statusX.append("OK");		
		logThis ("<<< deleteDevice()");		
		
		
		return MTR_OK;	
		
	}
    /**
     * This function modify the device with the new modified DeviceInfo object.
     * The new modification is done by performing a delete from the current configuration   
     * using the modified device id as a key and then performing an add operation.
     *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li> 
     *  <li>-103 Empty structure</li>   
     *  <li>-100 Allocation Error</li>   
     *  <li>-104 Unknown device id</li>  
     *  <li>-107 XML file Update Error</li>   
     *</ul>
	 *
	 *@param devInfo DeviceInfo Object containing the information of the device to modify.
	 *@param statusX StringBuffer containing the X Status 
	 */
	public static long modifyDeviceInfo (DeviceInfo devInfo, StringBuffer statusX){	
		DeviceInfoSequenceHolder devInfoArraySeqHldr= new DeviceInfoSequenceHolder(); 
		StringBuffer stsX = new StringBuffer("");

		long status = _XX_UNKNOWN_ERROR;			
		logThis (">>> modifyDeviceInfo()");
		
		if (devInfo == null) {
			statusX.append("devInfo is null");
			return MTR_NULL_ERROR;
		} else
			logThis ("devInfo not null");	
		
//		Even if there is no xml devinfo present getAllDevicesInfo will create
//        a struct
		status = getAllDevicesInfo (devInfoArraySeqHldr, stsX);
		if ( (status != MTR_OK) && (status != MTR_NULL_ERROR) ) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;
		}		
		logThis ("getAllDevicesInfo ok: status=" + status);
		
		if (devInfoArraySeqHldr == null) {
			logThis("devInfoArraySeq null");
			statusX.append("devInfoArraySeq null");
        	return MTR_NULL_ERROR ;
		}				

		Hashtable h = (Hashtable) (mtrCfgH.get("devices_info"));
		// device_id must be non-null and "devices_info" must exist, or this throws
		// NullPointerException outside any catch. h2 keeps the old entry so it can be restored if
		// the add fails.
		Hashtable h2 = (Hashtable) (h.get(devInfo.device_id));
		if ( h2 == null) {
			statusX.append("Unknown ID : "+devInfo.device_id);
			return MTR_INVALID_ERROR ;
		} else
			logThis ("dviH not null");    			
		
		

		// deleteDevice and addDevice each reload the file and write it back. Between the two
		// calls, the file holds the configuration without this device.
		status = deleteDevice (devInfo.device_id, statusX);						
		if (status != MTR_OK){
			statusX.append("deletion Error");				
			return MTR_ALLOC_ERROR;
		}		
		logThis ("deleteDevice ok");
		
		status = addDevice (devInfo, statusX);						
		if (status != MTR_OK){
			((Hashtable) mtrCfgH.get("devices_info")).put(devInfo.device_id, h2);
			updateXmlFile(statusX);
			statusX.append("addition Error");
			return MTR_ALLOC_ERROR;
		}		
		logThis ("addDevice ok");

	    if (updateXmlFile(statusX) != MTR_OK) {
	       	statusX.append("xml file update Error");
	    	return MTR_UPDT_ERROR;	
	    }
		logThis ("<<< modifyDeviceInfo()");		

		statusX.append("OK");
		return MTR_OK;	
		
	}	
    /**
     * Returns a DeviceInfo Object array representing a lis of the information 
     * of all the devices actually known by the Meter Agent.
     *  
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li>   
     *  <li>-103 Empty structure</li>   
     *  <li>-100 Allocation Error</li>   
     *  <li>-102 XML Parser Configuration Error</li>  
     *  <li>-101 Invalid Int value</li>  
     *</ul>
	 *@param devInfoArrayHldr a DeviceInfos sequence Holder 
	 *@param statusX StringBuffer containing the X Status 
    */		
	public static long getAllDevicesInfo (DeviceInfoSequenceHolder devInfoArrayHldr, StringBuffer statusX){	

		logThis (">>> getAllDevicesInfo()");
		
		StringBuffer stsX = new StringBuffer("");
		
		// --- Preparing structs -------------
		if (prepareDom(stsX) != MTR_OK) {
			statusX.append(stsX);
			return MTR_DOM_ERROR;
		}
    		
		if (storeDom2Struct(mtrDoc.getDocumentElement(), statusX) != MTR_OK) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;	
		}
 		    	
		if (normalizeStruct(statusX) != MTR_OK) {
			statusX.append("Normalization Error" + statusX);
			return MTR_ALLOC_ERROR;	
		}    	
		
		Hashtable h = (Hashtable) (mtrCfgH.get("devices_info"));
		// One slot per key in "devices_info". The array order follows the Hashtable's key
		// enumeration, not the order of devices in the file.
		DeviceInfo[] devInfoArray = new DeviceInfo [h.size()];
		
		// With no devices this returns MTR_NULL_ERROR and leaves the holder's value unchanged.
		// addDevice, deleteDevice, modifyDeviceInfo and getDeviceInfo accept this code as "empty",
		// not as a failure.
		if (devInfoArray.length == 0)	{
			logThis("empty devicesInfoArray");
			statusX.append("No DevInfo");
        	return MTR_NULL_ERROR ;
		} else {
			logThis ("ok: non-empty devicesInfoArray["+ devInfoArray.length +"]");    		
		}
		
		int ndx = 0;
		Enumeration i = h.keys();
		while (i.hasMoreElements()) {
			logThis("ndx= "+ndx);
			Hashtable h2 = (Hashtable) (h.get(i.nextElement()));

			try {
				// These four fields must be present: a missing one makes toString throw
				// NullPointerException, which is not caught here. Non-numeric text returns
				// MTR_CONV_ERROR at once and leaves the holder unchanged. Example: polling_rate
				// "60" becomes 60, while "1 min" gives MTR_CONV_ERROR.
				Integer pollingRate = new Integer(h2.get("polling_rate").toString());
				Integer totalPolls = new Integer(h2.get("total_polls").toString());
				Integer badPolls = new Integer(h2.get("bad_polls").toString());
				Integer state = new Integer(h2.get("state").toString());

				devInfoArray[ndx] 
						= new DeviceInfo (
								(String)h2.get("device_id")
								, (String)h2.get("pgo_id")
								, (String)h2.get("version")
								, (String)h2.get("product_number")
								, (String)h2.get("device_folder")
								, (String)h2.get("device_description")
								, state
								, pollingRate
								, (String)h2.get("polling_since")
								, totalPolls 
								, badPolls
								, (String[])(h2.get("device_contact_emails"))
						);
				ndx++;
			} catch (NumberFormatException e) {
				logThis("getAllDevicesInfo CONV_ERROR");
				statusX.append( e.toString());
				if (getRunLvl().equals("dev"))
					e.printStackTrace();						
				return MTR_CONV_ERROR;
			}			
		}		
		
		if (devInfoArray != null)	{
			// The holder is set only after every device has converted, so a caller never receives
			// a partly filled array.
			devInfoArrayHldr.value = devInfoArray;
			logThis ("<<< getAllDevicesInfo()");		
			statusX.append("OK");
			return MTR_OK;
		}
		else {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR ;
		}

		}    	    	
    /**
	 * Returns a DeviceInfo Object representing the information of a device identify with a given device id
	 *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li>   
     *  <li>-103 Empty structure</li>   
     *  <li>-100 Allocation Error</li>   
     *  <li>-104 Unknown device id</li>  
     *  <li>-101 Invalid Int value</li>  
     *</ul>
	 *
	 *@param devID String containing the DeviceInfo attribute id.
	 *@param devInfo DeviceInfo Object representing the information of a device identify with the given device id
	 *@param statusX StringBuffer containing the X Status 
	 */
	public static long getDeviceInfo (String devID, DeviceInfo devInfo, StringBuffer statusX){	
		DeviceInfoSequenceHolder devInfoArraySeqHldr= new DeviceInfoSequenceHolder(); 
		StringBuffer stsX = new StringBuffer("");

		long status = _XX_UNKNOWN_ERROR;			
		logThis (">>> getDeviceInfo()");
		
		// Used for the reload. MTR_NULL_ERROR (no devices) is let through and then reported below
		// as an unknown id. devID must be non-null for Hashtable.get, and devInfo must be non-null
		// because it is filled in place.
		status = getAllDevicesInfo (devInfoArraySeqHldr, stsX);
		if ( (status != MTR_OK) && (status != MTR_NULL_ERROR) ) {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR;
		}		
		
		if (devInfoArraySeqHldr != null)	{
			Hashtable h = (Hashtable) (mtrCfgH.get("devices_info"));
			Hashtable h2 = (Hashtable) (h.get(devID));
			if ( h2 == null) {
				statusX.append("Unknown ID : " + devID);
				return MTR_INVALID_ERROR ;
			} else;

			try {
			// All four numbers are parsed before any field is written, so MTR_CONV_ERROR leaves
			// devInfo untouched. That return appends nothing to statusX.
			Integer pollingRate = new Integer(h2.get("polling_rate").toString());
			Integer totalPolls = new Integer(h2.get("total_polls").toString());
			Integer badPolls = new Integer(h2.get("bad_polls").toString());
			Integer state = new Integer(h2.get("state").toString());

			devInfo.device_id = (String)h2.get("device_id");
			devInfo.pgo_id = (String)h2.get("pgo_id");
			devInfo.version = (String)h2.get("version");
			devInfo.product_number = (String)h2.get("product_number");			
			devInfo.device_folder = (String)h2.get("device_folder");
			devInfo.device_description = (String)h2.get("device_description");
			devInfo.state = state.intValue();
			devInfo.polling_rate = pollingRate.intValue();
			devInfo.polling_since = (String)h2.get("polling_since");
			devInfo.total_polls = totalPolls.intValue(); 
			devInfo.bad_polls = badPolls.intValue();
			devInfo.device_contact_emails = (String[])(h2.get("device_contact_emails"));;										
			
			}
			catch (NumberFormatException e) {
				return MTR_CONV_ERROR;
			}
		}
		else {
			statusX.append("Allocation Error");
			return MTR_ALLOC_ERROR ;
		}
		logThis ("<<< getDeviceInfo()");				
		statusX.append("OK");
		return MTR_OK;	
		
	}
    
	/**
	 * Sequences structures allocation function
	 *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li> 
     *  <li>-100 Allocation Error</li>  
     *  <li>-102 Null node</li>  
     *  <li>-103 Null structure content</li>  
     *</ul>
	 *
	 *@param nodeIn Node containing the branch to explore
	 *@param statusX StringBuffer containing the X Status 
	 */
	 private static long storeDom2Struct (Node nodeIn, StringBuffer statusX) {	    	
		logThis (">> into storeDom2Struct");
	       if ( nodeIn == null) return _XX_XML_PARSER_CONFIGURATION_ERROR ;
		   logThis ("node type:" + typeName[nodeIn.getNodeType()]);
	
	       // Depth-first walk. For an element, allocateElement runs before its children, so the
	       // table they fill is a fresh one. Only TEXT_NODE children reach allocateValue, so
	       // values written as CDATA sections, which have their own node type, are not read.
	       if (nodeIn.getNodeType() == Node.ELEMENT_NODE) {	       	
	       	
	       		if (!nodeIn.getNodeName().startsWith("#")) {
		       		logThis ("node name: "  + nodeIn.getNodeName());	       			       			    		
		    		allocateElement (nodeIn);
	       		}
	       		       
	    	Element elmnt;
	    	elmnt = (Element)nodeIn;	    	
	    	NamedNodeMap attrs = elmnt.getAttributes();
	    	Attr attr;
	    	int i;
	    	for (i= 0 ; i<attrs.getLength(); i++){
	    		attr = (Attr)attrs.item(i);
	    		String temp =  attr.getValue();    		
	    		logThis ("attr value: " + temp);
	    		allocateAttribute (attr.getValue());
	    	}
	    	
	    	for (Node child = nodeIn.getFirstChild(); 
		 child != null; child = child.getNextSibling()) {	
	    		logThis ("-> child node");	
		 	// The first failing child stops the walk and returns MTR_ALLOC_ERROR. The tables are
		 	// then filled only up to that point.
		 	if (storeDom2Struct(child, statusX) != MTR_OK) {
	            statusX.append("Allocation Error");
	            return MTR_ALLOC_ERROR ;
	            }
      
		 }
	    	logThis("end of children");

	       	// A device is committed to allDevInfoH only when its device_contact_emails element
	       	// ends, keyed by the device_id read so far. Inside device_info, device_id must
	       	// therefore come before device_contact_emails, and a device_info without
	       	// device_contact_emails never reaches the table. The table is stored by reference, so
	       	// fields that follow the emails element still land in it. Two devices with the same
	       	// device_id leave only the later one.
	       	if (nodeIn.getNodeName().equals("device_contact_emails")) {	 
		       		logThis("last device_contact_email ?");  
		       		
		       		
		       	if ((EmlArray != null) && (devInfoH != null) && (allDevInfoH != null)) {
			       		logThis("EmlArray.length >" + EmlArray.length +"<");  
		       		try {
	    			devInfoH.put ("device_contact_emails", EmlArray);
		       		} catch (NullPointerException e) {
		       			statusX.append("NullPointerException:" + e.toString());
		       			return MTR_NULL_ERROR;
		       		}
		    		if ((String[])(devInfoH.get("device_contact_emails"))== null)
		    			logThis ("null 1");
		    		
		       		emlCnt =0;
		       		try {	    			
		       			// If no device_id has been read yet, the key is null and put throws,
		       			// giving MTR_NULL_ERROR.
		       			allDevInfoH.put ( devInfoH.get("device_id") , devInfoH );
		       		} catch (NullPointerException e) {
		       			statusX.append("NullPointerException:" + e.toString());
		       			return MTR_NULL_ERROR;
		       		}			       		
		    		logThis("deviceVector.addElement");  
	    		}
	    		else
	    			logThis("impossible deviceVector.addElement");  
		 }	   		

	    	
	       }
	       else if (nodeIn.getNodeType() == Node.TEXT_NODE) {
	    	// need to allocate file structs
	    		if (allocateValue(nodeIn, statusX) != MTR_OK) {
	    			statusX.append("Allocation Error");
	    			return MTR_ALLOC_ERROR ;
	    		}
	    		
	       }
	       else if (nodeIn.getNodeType() == Node.ELEMENT_NODE  ) {
	    	   logThis("node is ELEMENT_NODE"); 
	       }	    
	       else if (nodeIn.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE	){
	    	   logThis("node is PROCESSING_INSTRUCTION_NODE");	    	   
	       }	    
	       else if (nodeIn.getNodeType() == Node.COMMENT_NODE   ) {
	    	   logThis("node is COMMENT_NODE"); 
	       }	    	       
	    						logThis("<< out from storeDom2Struct");
		   return MTR_OK;
	    }
    
   /**
	 * Allocation function
	 *
	 *@param nodeElmntIn the value to scan
	 */
	 private static void allocateElement (Node nodeElmntIn) {
		    // should allocate struct for whatever
		    	String nodeName = nodeElmntIn.getNodeName();
		    	// Each listed element name resets its table when the element starts, so a new
		    	// element always gets a new table. meter_cfg starts a fresh mtrCfgH.
		    	if (nodeName.equals("meter_cfg")){
		    		mtrCfgH = new Hashtable();    		
		    		logThis("alloc mtrCfgH");
		    	}		    		
		    	else if  (nodeName.equals("meter_info")) {
		    		// 20 is only the initial capacity; the table grows as meter_info fields are
		    		// added.
		    		mtrInfoH = new Hashtable(20);
		    		logThis("alloc mtrInfoH");
		    	}		    		
		    	else if  (nodeName.equals("devices_info")) {
		    		allDevInfoH = new Hashtable();
		    		logThis("alloc deviceVector");
		    	}		    		
		    	else if  (nodeName.equals("device_info")) {
		    		devInfoH = new Hashtable();		    		
		    		logThis("alloc devInfoH");	    		
		    	}
		    	else if  (nodeName.equals("device_contact_emails")) {
		    		// Starts with 10 slots, and allocateValue grows it by 10 when full. Unused
		    		// slots stay null.
		    		EmlArray = new String[10];
		    		emlCnt =0;
		    		logThis("alloc EmlArray");	    		
		    	}
	} 
	
	/**
	 * Allocation function
	 *
	 *@param attrValue The value to scan
	 */
	 private static void allocateAttribute (String attrValue) {
	}
	 
    /**
	 * Allocation function
	 *
	 *@param node the value to allocate
	 *@param statusX StringBuffer containing the X Status 
	 *@return long the allocation status
	 */
	 private static long allocateValue(Node node, StringBuffer statusX) {
		 // handle text element and store values
		 String txt = ((Text)node).getData();		 

		 try {
			 // Whitespace-only text, such as the indentation between elements, is skipped and
			 // counts as success.
			 if (   (txt == null)
			     || (txt.trim().length() < 1 ) )  {
				 statusX.append("OK");
				 return MTR_OK;
			 }
			 else {    		 	    		 			 
				 logThis("node.text.value: >" + (txt.trim()) + "<");
				 
				 // The value is routed by the parent element's name alone, not by where that
				 // element sits: meter fields go to mtrInfoH and device fields to devInfoH. That
				 // table must already exist from its enclosing element, or put throws and
				 // MTR_NULL_ERROR is returned. Names not listed are ignored. If a single-value
				 // element's text is split into several text nodes, each fragment overwrites the
				 // previous one.
				 String pPnodeName = node.getParentNode().getNodeName();
				 if (pPnodeName.equals("meter_id")) {
					 mtrInfoH.put("meter_id", txt.trim());    		 
					 logThis("alloc mtrInfoH.meter_id: >" 
							 + txt.trim() + "<");				 
				 } 
				 else if (pPnodeName.equals("host_name")) {
					 mtrInfoH.put("host_name", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("hardware_id")) {
					 mtrInfoH.put("hardware_id", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("domain_name")) {
					 mtrInfoH.put("domain_name", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("ip_address")) {
					 mtrInfoH.put("ip_address", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("netmask")) {
					 mtrInfoH.put("netmask", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("gateway_ip")) {
					 mtrInfoH.put("gateway_ip", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("primary_dns_ip")) {
					 mtrInfoH.put("primary_dns_ip", txt.trim());   	
				 }
				 else if (pPnodeName.equals("secondary_dns_ip")) {
					 mtrInfoH.put("secondary_dns_ip", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("tertiary_dns_ip")) {
					 mtrInfoH.put("tertiary_dns_ip", txt.trim());   	
				 } 
	
				 else if (pPnodeName.equals("http_proxy_url")) {
					 mtrInfoH.put("http_proxy_url", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("http_proxy_login")) {
					 mtrInfoH.put("http_proxy_login", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("http_proxy_passwd")) {
					 mtrInfoH.put("http_proxy_passwd", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("http_proxy_port")) {
					 logThis("http_proxy_port: " + txt.trim());
					 mtrInfoH.put("http_proxy_port", txt.trim());   	
				 } 
	    		 
				 else if (pPnodeName.equals("time_server_ip")) {
					 mtrInfoH.put("time_server_ip", txt.trim());   	
				 } 
				 else if (pPnodeName.equals("meter_contact_email")) {
					 mtrInfoH.put("meter_contact_email", txt.trim());            
				 }
				 else if (pPnodeName.equals("dest_url")) {
					 mtrInfoH.put("dest_url", txt.trim());  	
				 } 
				 else if (pPnodeName.equals("human_meter_reader_flag")) {
					 mtrInfoH.put("human_meter_reader_flag", txt.trim());  	
				 } 
				 else if (pPnodeName.equals("transportor_protocol")) {
					 mtrInfoH.put("transportor_protocol", txt.trim());            
				 }
	    		 			 			        
				 else if (pPnodeName.equals("smtp_subject")) {
					 mtrInfoH.put("smtp_subject", txt.trim());  	
				 } 
				 else if (pPnodeName.equals("smtp_host")) {
					 mtrInfoH.put("smtp_host", txt.trim());  	
				 } 
				 else if (pPnodeName.equals("smtp_address")) {
					 mtrInfoH.put("smtp_address", txt.trim());            
				 }
				 else if (pPnodeName.equals("smtp_mx_domain")) {
					 mtrInfoH.put("smtp_mx_domain", txt.trim());  	
				 } 
				 else if (pPnodeName.equals("smtp_sender")) {
					 mtrInfoH.put("smtp_sender", txt.trim());  	
				 } 
	    		 				  
				 else if (pPnodeName.equals("pgo_id")) {
					 devInfoH.put("pgo_id", txt.trim());            
					 logThis("alloc devInfoH.pgo_id");
				 }
				 else if (pPnodeName.equals("device_id")) {
					 devInfoH.put("device_id", txt.trim());            
				 }
				 else if (pPnodeName.equals("product_number")) {
					 devInfoH.put("product_number", txt.trim());            
				 }
				 else if (pPnodeName.equals("device_folder")) {
					 devInfoH.put("device_folder", txt.trim());            
				 }
				 else if (pPnodeName.equals("device_description")) {
					 devInfoH.put("device_description", txt.trim());            
				 }
				 else if (pPnodeName.equals("state")) {
					 devInfoH.put("state", txt.trim());            
				 }
				 else if (pPnodeName.equals("polling_rate")) {
					 devInfoH.put("polling_rate", txt.trim());            
				 }
				
				 else if (pPnodeName.equals("polling_since")) {
					 devInfoH.put("polling_since", txt.trim());            
				 }
				 else if (pPnodeName.equals("total_polls")) {
					 devInfoH.put("total_polls", txt.trim());            
				 }
				 else if (pPnodeName.equals("bad_polls")) {
					 devInfoH.put("bad_polls", txt.trim());            
				 }
				 else if (pPnodeName.equals("device_contact_email")) {
					 // Grows by 10 when full. Example: the 11th email turns the 10-slot array into
					 // 20 slots.
					 if (emlCnt == EmlArray.length)
						 EmlArray = Arrays.copyOf(EmlArray, emlCnt + 10);
					 EmlArray[emlCnt++] = txt.trim();     	
				 }
				 else if (pPnodeName.equals("version")) {
	    			 // version occurs in both meter_info and device_info, so the grandparent
	    			 // decides the table. A version anywhere else is only logged.
	    			 pPnodeName = node.getParentNode().getParentNode().getNodeName();
					 if (pPnodeName.equals("meter_info")) {
						 mtrInfoH.put("version", txt.trim());  
					 }
					 else if (pPnodeName.equals("device_info")) {
						 devInfoH.put("version", txt.trim());  		    			
					 }
					 else
						 logThis("ppNodeName" + pPnodeName);		    		    		
				 }
			 }	    		
		 } catch (NullPointerException e) {
			 statusX.append( e.toString());
			 return MTR_NULL_ERROR;
				
		 }
	
		 statusX.append("OK");
		 return MTR_OK;
		 
	 }	    
    /**
     * Stores struct to Doc
     *
     * @return long Return value contains either success staus or error status code
     *<ul>  
     *	<li>0 Success</li>  
     *	<li>-102 Probleme de configuration ParserXML.</li> 
     *  <li>-103 Detection d'un element null.</li>  
     *</ul>
     *@param statusX StringBuffer containing an X Status 
	 */
	 protected static long storeStruct2Dom (StringBuffer statusX) {
		logThis (">> into storeStruct2Dom");
			if (mtrCfgH == null) {
				statusX.append("null struct");      	 
	    		return MTR_NULL_ERROR;			
	    	} 
			
			long stsX = _XX_UNKNOWN_ERROR;
		 	// initDom runs first. If it fails or leaves mtrDoc null, nothing is built and
		 	// MTR_DOM_ERROR is returned.
		 	if ((stsX = initDom(statusX)) != MTR_OK) {
	    		logThis ("initDom : " + stsX);
	    		logThis ("initDom : " + statusX);
	    		return MTR_DOM_ERROR ;
		 	} 
		 	else if (mtrDoc == null) {
	    		logThis ("storeStruct2Dom : null document");
	            return MTR_DOM_ERROR ;
			}
		 	else
	    		logThis("mtrDoc not null : ok");	        	    		

		 	if ((stsX = dumpStruct2Dom (statusX)) != MTR_OK) {
		 		logThis ("dumpStruct2Dom : " + stsX);
		 		logThis ("dumpStruct2Dom : " + statusX);
		 	}
		 	else 
		 		logThis ("dumpStruct2Dom : ok");	        	    

		 	logThis ("<< out from storeStruct2Dom");
	
	
			statusX.append("OK");
		 	return MTR_OK;
	
	} 

   /**
    * Creates DOM with Meter Struct
    *
    * @return long Return value contains either success staus or error status code
    *<ul>  
    *	<li>0 Success</li>  
    *	<li>-102 Probleme de configuration ParserXML.</li> 
    *</ul>
    *@param statusX StringBuffer containing an X Status 
	 */    
	 private static long dumpStruct2Dom (StringBuffer statusX) { 

		logThis (">> into dumpStruct2Dom");
		
		try {
	
			Node elmnt, aNode;
			String sTxtElmnt;
			Hashtable h2;

			elmnt = newMtrDoc.getDocumentElement();
			
			// The layout written here is the one storeDom2Struct reads: meter_info, then
			// devices_info, under the document element, with each value as a text child. Every
			// value is cast to String (String[] for emails), so any other type in the tables
			// throws ClassCastException, which is not caught.
			elmnt = newMtrDoc.createElement("meter_info");                      
			Hashtable h = (Hashtable)mtrCfgH.get("meter_info");
			
			aNode = newMtrDoc.createElement("meter_id");                  
			sTxtElmnt = (String) h.get("meter_id");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("version");                  
			sTxtElmnt = (String) h.get("version");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
	
			aNode = newMtrDoc.createElement("host_name");                  
			sTxtElmnt = (String) h.get("host_name");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
				
			aNode = newMtrDoc.createElement("hardware_id");                  
			sTxtElmnt = (String) h.get("hardware_id");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("domain_name");                  
			sTxtElmnt = (String) h.get("domain_name");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("ip_address");                  
			sTxtElmnt = (String) h.get("ip_address");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("netmask");                  
			sTxtElmnt = (String) h.get("netmask");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("gateway_ip");                  
			sTxtElmnt = (String) h.get("gateway_ip");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
			
			aNode = newMtrDoc.createElement("primary_dns_ip");                  
			sTxtElmnt = (String) h.get("primary_dns_ip");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("secondary_dns_ip");                  
			sTxtElmnt = (String) h.get("secondary_dns_ip");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("tertiary_dns_ip");                  
			sTxtElmnt = (String) h.get("tertiary_dns_ip");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
			
			aNode = newMtrDoc.createElement("http_proxy_url");                  
			sTxtElmnt = (String) h.get("http_proxy_url");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
			
			aNode = newMtrDoc.createElement("http_proxy_port");                  
			sTxtElmnt = (String) h.get("http_proxy_port");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("http_proxy_login");                  
			sTxtElmnt = (String) h.get("http_proxy_login");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("http_proxy_passwd");                  
			sTxtElmnt = (String) h.get("http_proxy_passwd");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
			
			aNode = newMtrDoc.createElement("time_server_ip");                  
			sTxtElmnt = (String) h.get("time_server_ip");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
			
			aNode = newMtrDoc.createElement("meter_contact_email");                  
			sTxtElmnt = (String) h.get("meter_contact_email");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

                                    
			aNode = newMtrDoc.createElement("dest_url");                  
			sTxtElmnt = (String) h.get("dest_url");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
			
			aNode = newMtrDoc.createElement("human_meter_reader_flag");                  
			sTxtElmnt = (String) h.get("human_meter_reader_flag");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
		
			aNode = newMtrDoc.createElement("transportor_protocol");                  
			sTxtElmnt = (String) h.get("transportor_protocol");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
		
			aNode = newMtrDoc.createElement("smtp_subject");                  
			sTxtElmnt = (String) h.get("smtp_subject");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
		
			aNode = newMtrDoc.createElement("smtp_host");                  
			sTxtElmnt = (String) h.get("smtp_host");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			aNode = newMtrDoc.createElement("smtp_address");                  
			sTxtElmnt = (String) h.get("smtp_address");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
		
			aNode = newMtrDoc.createElement("smtp_mx_domain");                  
			sTxtElmnt = (String) h.get("smtp_mx_domain");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);
		
			aNode = newMtrDoc.createElement("smtp_sender");                  
			sTxtElmnt = (String) h.get("smtp_sender");
			aNode.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
			elmnt.appendChild(aNode);

			newMtrDoc.getDocumentElement().appendChild(elmnt);
			 
			 h = (Hashtable)mtrCfgH.get("devices_info");
			 	logThis("h2.size: " + h.size());     
				elmnt = newMtrDoc.createElement("devices_info");
			 	Enumeration i = h.keys();
			 	int ndx = 0;
			 	while (i.hasMoreElements()) {
			 		logThis("i.keys.nextElement: " + i.nextElement()     );    
					ndx++;
			 	}			 	
			 	i = h.keys();
				ndx = 0;
				// Devices are written in the Hashtable's key order, so their order in the file can
				// change on any write.
				while (i.hasMoreElements()) {
					 logThis("device loop ndx " + ndx);
				 	 h2 = (Hashtable) (h.get(i.nextElement()));
				     aNode = newMtrDoc.createElement("device_info");             
		
				     Node aNode2;	        
					 // device_id goes first and device_contact_emails last within each
					 // device_info. storeDom2Struct needs this order to key the device when the
					 // file is read back.
					 aNode2 = newMtrDoc.createElement("device_id");                  
				     sTxtElmnt = (String) h2.get("device_id");
					
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
				     aNode.appendChild(aNode2);
		
					 aNode2 = newMtrDoc.createElement("pgo_id");                  
					 sTxtElmnt = (String) h2.get("pgo_id");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);
					
					 aNode2 = newMtrDoc.createElement("version");                  
					 sTxtElmnt = (String) h2.get("version");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);
		
					 aNode2 = newMtrDoc.createElement("product_number");                  
					 sTxtElmnt = (String) h2.get("product_number");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);
		
					 aNode2 = newMtrDoc.createElement("device_folder");                  
					 sTxtElmnt = (String) h2.get("device_folder");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);
		
					 aNode2 = newMtrDoc.createElement("device_description");                  
					 sTxtElmnt = (String) h2.get("device_description");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);

					 aNode2 = newMtrDoc.createElement("state");                  
					 sTxtElmnt = (String) h2.get("state");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);
		
					 aNode2 = newMtrDoc.createElement("polling_rate");                  
					 sTxtElmnt = (String) h2.get("polling_rate");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);

					 aNode2 = newMtrDoc.createElement("polling_since");                  
					 sTxtElmnt = (String) h2.get("polling_since");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);


					 aNode2 = newMtrDoc.createElement("total_polls");                  
					 sTxtElmnt = (String) h2.get("total_polls");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);

					 aNode2 = newMtrDoc.createElement("bad_polls");                  
					 sTxtElmnt = (String) h2.get("bad_polls");
					 aNode2.appendChild(newMtrDoc.createTextNode(sTxtElmnt));
					 aNode.appendChild(aNode2);

					 aNode2 = newMtrDoc.createElement("device_contact_emails");     
					 		        
					 Node aNode3;
				 	 String emails[] = (String[])(h2.get("device_contact_emails"));     		
	
					 for (int j = 0; j < emails.length; j++) {
						 logThis("email loop mdx " + j);
						 aNode3 = newMtrDoc.createElement("device_contact_email");                  
						 aNode3.appendChild(newMtrDoc.createTextNode(emails[j]));
						 aNode2.appendChild(aNode3);
					 }

					 aNode.appendChild(aNode2);
					 elmnt.appendChild(aNode);
					 
				     ndx++; 
				}
				
				newMtrDoc.getDocumentElement().appendChild(elmnt);
			
		} catch  (FactoryConfigurationError ex){
			statusX.append(ex.toString());
			// On a DOM failure newMtrDoc is set to null and mtrDoc keeps its earlier document.
			newMtrDoc = null;
			return MTR_DOM_ERROR ;
		}
		catch (DOMException ex){
			statusX.append(ex.toString());
			newMtrDoc = null;
			return MTR_DOM_ERROR ;
		}
		
		// Only a fully built document replaces mtrDoc, which serializeDoc then writes.
		mtrDoc = newMtrDoc;    	    		
		if (mtrDoc == null) {
			logThis ("dumpStruct2Dom : null document");
	        return MTR_DOM_ERROR ;
		}
		
		logThis ("<< out from dumpStruct2Dom");

		
		statusX.append("OK");
		return MTR_OK;
	
	}
	 
    /**
	 * This function returns the fieldValue
	 *
	 *@param fieldName The field
	 *@return the field value
	 */
	 protected static String getFieldValue(String fieldName) {
		 String fieldValue = null; 	   
		 StringBuffer statusX = new StringBuffer("");				
		 logThis (">> into getFieldValue() field: " + fieldName) ;			
	   
		 long stsX = _XX_UNKNOWN_ERROR;
		 // Reads through initDom and getDocElmnt, not through mtrCfgH, so no earlier getMeterInfo
		 // is needed. Every failure, including a NullPointerException from the lookup, comes back
		 // as null, not as an exception.
		 if ((stsX = initDom(statusX)) != MTR_OK) {
			 logThis ("initDom : " + stsX);
			 logThis ("initDom : " + statusX);
			 return null ;
		 }

		 try {
			 fieldValue = getDocElmnt(fieldName , statusX);
		 }
		 catch (NullPointerException e1) {
			 fieldValue = null;
		 }
		 
		 if (fieldValue != null);	        	    		
		 else {
			 logThis ("getDocElmnt error: " + statusX);
			 logThis ("<<< getFieldValue() ");			
			 return null ;
		 }
	
		 logThis ("<< out from getFieldValue()");
	
		 return fieldValue;
		 
	 }

    /**
     * This function returns the meter id
     *
     *@return the meter id
     */
    public static String getMeterId() throws Exception {
        return  getFieldValue("meter_id");
    }

   /**
    * This function returns the meter version number
    *
    *@return the meter version number
    */	
	public static String getVersion() throws Exception {
		return  getFieldValue("version");
	}

    /**
     * This function returns the meter host name
     *
     *@return the meter host name
     */
    public static String getHostname() throws Exception {
        return  getFieldValue("host_name");
    }

    /**
     * This function returns the meter hardware id
     *
     *@return the meter hardware id
     */
    public static String getHardwareId() throws Exception {
        return  getFieldValue("hardware_id");
    }

    /**
    * This function returns the meter domaine name
    *
    *@return the meter domaine name
    */
	 public static String getDomainname() throws Exception {
		 return  getFieldValue("domain_name");
	 }
    /**
    * This function returns the meter ip address
    *
    *@return the meter ip address
    */
	 public static String getIpAddress() throws Exception {
		 return  getFieldValue("ip_address");
	 }
    /**
    * This function returns the meter netmask
    *@return the ip address netmask
    */
	 public static String getNetmask() throws Exception {
		 return  getFieldValue("netmask");
	 }
    /**
    * This function returns the meter gateway ip
    *@return the gateway ip address
    */
	 public static String getGatewayIp() throws Exception {
		 return  getFieldValue("gateway_ip");
	 }

    /**
    * This function returns the meter primary dns address
    *@return the primary dns address
    */
	 public static String getPrimaryDns() throws Exception {
		 return  getFieldValue("primary_dns_ip");
	 }

    /**
    * This function returns the meter secondary dns address
    *@return the secondary dns address
    */
	 public static String getSecondaryDns() throws Exception {
		 return  getFieldValue("secondary_dns_ip");
	 }
    /**
    * This function returns the meter secondary dns address
    *@return the secondary dns address
    */
	 public static String getSecandaryDns() throws Exception {
		 // Same lookup as getSecondaryDns.
		 return  getFieldValue("secondary_dns_ip");
	 }

    /**
    * This function returns the meter tertiary dns address
    *@return the tertiary dns address
    */
	 public static String getTertiaryDns() throws Exception {
		 return  getFieldValue("tertiary_dns_ip");
	 }
    /**
    * This function returns the meter proxy url
    *@return the proxy url
    */
	 public static String getHttpProxyUrl() throws Exception {
		 return  getFieldValue("http_proxy_url");
	 }
    /**
    * This function returns the meter proxy login name
    *
    *@return the proxy login name
    */
	 public static String getHttpProxyLogin() throws Exception {
		 return  getFieldValue("http_proxy_login");
	 }
    
    /** 
    * This function returns the meter proxy login password
    * 
    *@return the proxy login password
    */
	 public static String getHttpProxyPasswd() throws Exception {
		 return  getFieldValue("http_proxy_passwd");
	 }

    /**
    * This function returns the meter proxy port
    *
    *@return the proxy port
    */
	 public static String getHttpProxyPort() throws Exception {
		 String port = getFieldValue("http_proxy_port");
		 // A stored port of "0" means no proxy port and is returned as null. Example: "0" gives
		 // null, while "8080" gives "8080".
		 if ("0".equals( port ))
			 port=null;
		 return  port;
	 }


    /**
    * This function returns the meter time server ip address
    *@return the time server ip address
    */
	 public static String getTimeServerIp() throws Exception {
		 return  getFieldValue("time_server_ip");
	 }
    /**
    * This function returns the meter contact email address
    *
    *@return the contact email address
    */
	 public static String getMeterContactEmail () throws Exception {
		 return  getFieldValue("meter_contact_email");
	 }
    
   /**
    * This function returns the configuration destination url
    *
    *@return the configuration destination url
    */
	 public static String getDestUrl () throws Exception {
		 return  getFieldValue("dest_url");
	 }

   /**
    * This function returns the Human Meter Reader Flag
    *
    *@return the Human Meter Reader Flag
    */
	 public static String getHumanMeterReaderFlag () throws Exception {
		 return  getFieldValue("human_meter_reader_flag");
	 }

   /**
    * This function returns the Transportor Protocol
    *
    *@return the Transportor Protocol
    */
	 public static String getTransportor_protocol () throws Exception {
		 return  getFieldValue("transportor_protocol");
	 }
	 
    /**
    * This function returns the meter email subject
    * 
    *@return the email subject
    */
	 public static String getEmailSubject() throws Exception {
		return  getFieldValue("smtp_subject");
	}
	 
    /**
    * This function returns the meter email host
    * 
    *@return the email host
    */
	 public static String getEmailHost() throws Exception {
		return  getFieldValue("smtp_host");
	}

   /**
   * This function returns the meter email address
   * 
   *@return the email address
   */
	 public static String getEmailAddress() throws Exception {
		return  getFieldValue("smtp_address");
	}
	 
    /**
     * This function returns the meter email domain
     * 
     *@return the email domain
     */
	 public static String getEmailDomain() throws Exception {
		return  getFieldValue("smtp_mx_domain");
	}
	 
    /**
     * This function returns the meter email sender
     * 
     *@return the email sender
     */
	 public static String getEmailSender() throws Exception {
		return  getFieldValue("smtp_sender");
	}
}

/*
 * Loads an XML configuration file from a settable default path into a static DOM document, with
 * DTD validation on, then reads text values from it or writes it back out. The usual order is
 * setDefaultPath, then prepareDom (directly or through initDom or copyXmlFileTo) to fill mtrDoc,
 * then getDocElmnt to read element text or serializeDoc to write the tree to a file. All state is
 * static, so every caller shares one parsed document, one debug level and one run level. Most
 * methods return 0 or one of the negative codes below and append message text to the caller's
 * StringBuffer, "OK" on success. Debug output goes to standard error only when the debug level is
 * above zero.
 */
package allaVik;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


/**
 * Holds only static fields and methods, so there is never more than one loaded document per class
 * loader.
 */
public class xmlFH {

    /**
     * Zero by default, which silences logThis; any positive value turns logging on.
     */
    private static int debugLevel = 0;
    /**
     * Only the value "dev" is tested, to decide whether prepareDom's handlers print stack traces.
     */
    private static String runLevel = null;
    /**
     * Read by prepareDom as the file to parse; it must be set through setDefaultPath first, since
     * a null path makes the File constructor throw a NullPointerException.
     */
    private static String defaultXmlCfgFilePath = null;

    protected static String emptyStr = "";
    protected static int zeroInt = 0;
    /**
     * Holds "0", the text form of zeroInt.
     */
    protected static String zeroStr = Integer.toString(zeroInt);

    // config

    protected static DocumentBuilderFactory factory;
    /**
     * Filled by prepareDom; getDocElmnt and serializeDoc read it and assume a parse has already
     * happened.
     */
    protected static Document mtrDoc;
    /**
     * Built by initDom as an empty document sharing mtrDoc's root name, doctype ids and root
     * namespace.
     */
    protected static Document newMtrDoc;

    protected static Hashtable mtrCfgH;
    protected static Hashtable mtrInfoH;

    protected static Hashtable devInfoH; 
    
    protected static String [] EmlArray;
    protected static int emlCnt = 0;

    protected static Hashtable allDevInfoH;

    protected static String xmlFilePath;

    // error codes 

    public static final int NOT_INIT_ERROR = -911;

    public static final int ALLOC_ERROR = -100;
    public static final int CONV_ERROR = -101;
    public static final int DOM_ERROR = -102;
    public static final int NULL_ERROR = -103;
    public static final int BAD_ID_ERROR = -104;
    public static final int IO_ERROR = -105;
    public static final int XFORM_ERROR = -106;
    public static final int UPDT_ERROR = -107;
    public static final int NOT_FOUND_ERROR = -108;
    public static final int SAX_ERROR = -109;
    public static final int DUP_ID_ERROR = -110;

    // the same codes under the names that MeterConfigFileHandler returns

    public static final int MTR_OK = 0;
    public static final int MTR_ALLOC_ERROR = ALLOC_ERROR;
    public static final int MTR_CONV_ERROR = CONV_ERROR;
    public static final int MTR_DOM_ERROR = DOM_ERROR;
    public static final int MTR_NULL_ERROR = NULL_ERROR;
    /**
     * Maps to BAD_ID_ERROR, -104, though the name differs from its base code.
     */
    public static final int MTR_INVALID_ERROR = BAD_ID_ERROR;
    public static final int MTR_XFORM_ERROR = XFORM_ERROR;
    public static final int MTR_UPDT_ERROR = UPDT_ERROR;
    public static final int MTR_DUPLICATE_ERROR = DUP_ID_ERROR;
    /**
     * Both names reuse existing codes, so a caller cannot tell them apart from DOM_ERROR (-102)
     * and NOT_INIT_ERROR (-911).
     */
    public static final int _XX_XML_PARSER_CONFIGURATION_ERROR = DOM_ERROR;
    public static final int _XX_UNKNOWN_ERROR = NOT_INIT_ERROR;



    /**
     * Only drops the parsed document; initDom reparses on its next call, while getDocElmnt and
     * serializeDoc need a parse before use.
     */
    public static void initialize() {
	mtrDoc = null;		
    }


    /*******************************************************************
     *
     *   Passing flags and parms to this class at run time. 
     *     Routines:   setRunLvl()            and 
     *                 getRunLvl()
     *
     ******************************************************************/

    public static void setRunLvl(String tlevel) {
	runLevel = tlevel;
    }

    public static String getRunLvl() {
	return runLevel;
    }


    /*******************************************************************
     *
     *                     Routines:   setDebugLevel()
     *                                 getDebugLevel()
     *                                 logThis(something)
     *
     ******************************************************************/

    /*** debug level ***/

    public static void setDebugLevel(int level) {
	debugLevel = level;
    }

    public static int getDebugLevel() {
	return debugLevel;
    }

    public static void setDefaultPath(String path) {
	defaultXmlCfgFilePath = path; 
    }


    public static String getDefaultPath() {

	return defaultXmlCfgFilePath;

    }

    /*** debug log ***/

    public static void logThis(String toLog) {

	// Messages print only when debugging is on and the text is non-null.
	if ((debugLevel > 0) && (toLog != null)) {
	    System.err.println(toLog);
	}
    }

/*******************************************************************
 *
 *  Re-parses the default config file and writes it to newfilePath
 *
 *******************************************************************/

public static long copyXmlFileTo(String newfilePath, StringBuffer errMsg) throws IOException {
    // Always reparses from the default path, so the copy reflects the file on disk rather than any
    // earlier in-memory document.
    long status = NOT_INIT_ERROR;

    // A private buffer keeps prepareDom's "OK" out of the caller's message; its text reaches
    // errMsg only on failure.
    StringBuffer errBuf = new StringBuffer("");

    int intStatus = prepareDom(errBuf);
    if (intStatus != 0) {

	errMsg.append(errBuf);
	return DOM_ERROR;
    }

    if (mtrDoc == null) {
	errMsg.append("null doc");
	return DOM_ERROR;
    } 


    // Any nonzero code from serializeDoc, IO or DOM, is reported as XFORM_ERROR, after
    // serializeDoc's own message has already been appended.
    if ((status = serializeDoc(newfilePath, errMsg)) != 0) {
	errMsg.append("Serialization Error");	
	return XFORM_ERROR;
    }

    errMsg.append("OK");
    return 0;
}


/*******************************************************************
 *
 *  initialization routines  
 *
 *******************************************************************/


protected static int prepareDom(StringBuffer errMsg) {

    // A fresh factory for each call, with validation against the document's DTD and namespace
    // support turned on.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(true);
    factory.setNamespaceAware(true);

    logThis(">>> prepareDom()");
    logThis("errMsg: " + errMsg);

    // On any failure mtrDoc keeps its earlier value, because the assignment runs only when parsing
    // succeeds.
    try {

	// Using factory get an instance of document builder
	DocumentBuilder db = factory.newDocumentBuilder();

	// DefaultHandler ignores recoverable errors such as DTD validation failures and rethrows only
	// fatal ones, so a well-formed but invalid file still parses, while malformed XML lands in the
	// SAXException handler.
	db.setErrorHandler(new DefaultHandler());

	// parse using builder to get DOM representation of the XML file
	mtrDoc = db.parse(new File(defaultXmlCfgFilePath));

    } catch (SAXException se) {

	errMsg.append(se.toString());

	// Calling equals on the literal lets a null run level fall through without printing.
	if ("dev".equals(getRunLvl())) {
	    se.printStackTrace();
	} 

	return SAX_ERROR;
    } catch (ParserConfigurationException pce) {
	errMsg.append(pce.toString());

	if ("dev".equals(getRunLvl())) {
	    pce.printStackTrace();
	} 
	
	return DOM_ERROR;
    } catch (IOException ioe) {
	errMsg.append(ioe.toString());

	if ("dev".equals(getRunLvl())) {
	    ioe.printStackTrace();
	} 
	
	return IO_ERROR;
    }

    logThis("<<< prepareDom()");

    errMsg.append("OK");
    return 0;
}


// create another doc 

protected static long initDom(StringBuffer errMsg) {

    // Parses only when no document is loaded, so a document loaded earlier is reused as it is.
    long status = NOT_INIT_ERROR;

    logThis(">> into initDom");


    // if the mtrDoc is not created , create it 

    if (mtrDoc == null) {

	// prepareDom's own code is dropped here: every parse failure, SAX and IO included, comes back
	// as DOM_ERROR.
	if ((status = prepareDom(errMsg)) != 0) {

	    logThis("prepareDom failure: "+errMsg);
	    
	    return DOM_ERROR;
	}
	logThis("mtrDoc not null: no prepareDom");
    } else {
	logThis("mtrDoc not null: ok proceeding");
    }

    try {

	// get the DOM Implementation
	// get xml doc element
	// get the root element
	// save the DocType in a DocumentType object
	// save Public, Name, System ID 
	// save default nameSpaces

	DOMImplementation impl =  
	    DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();

	// The loaded file must declare a DOCTYPE, since getDoctype() returns null otherwise and the
	// getName call below would throw a NullPointerException.
	DocumentType xmldoctype = mtrDoc.getDoctype();
	
	String rootElmntName = xmldoctype.getName ();
	String pbl = xmldoctype.getPublicId ();
	String sys = xmldoctype.getSystemId ();
	// Namespace of the root element; it is null when the root has no namespace, and createDocument
	// accepts that for an unprefixed root name.
	String nameSpace =  mtrDoc.getDocumentElement().getNamespaceURI();

	logThis("rootElmntName :" + rootElmntName);
	logThis("publicId :" + pbl);
	logThis("systemId :" + sys);
	logThis("nameSpace :" + nameSpace);


      // create a new dom document with arguments 
      newMtrDoc = impl.createDocument(nameSpace, rootElmntName, impl.createDocumentType(rootElmntName, pbl, sys));

    } catch (FactoryConfigurationError e) {

	errMsg.append("Could not locate a JAXP DocumentBuilderFactory class");

	newMtrDoc = null;

	return DOM_ERROR;

    } catch (ParserConfigurationException e) {

	errMsg.append("Could not locate a JAXP DocumentBuilder class");
	newMtrDoc = null;

	return DOM_ERROR;

    }
  

    // check/validate if 2nd document was created OK

    if (newMtrDoc == null) {
	logThis ("initDom : null newMtrDoc");
	return DOM_ERROR;
    }
    
    errMsg.append("OK");
    
    logThis("<< from initDom"); 

    return 0;
    
}



private static void normalizeStruct() {

}

private static void storeDom2Struct(Node node) {

}




/**
 * Example: a text node holding "\n  42  \n" yields "42"; one holding only "\n  " yields null, as
 * does an element or comment node.
 */
static private String getTextValueFromNode(Node eh){

    // returns the trimmed text of a text node, or null if it is not
    // a text node or holds only whitespace

    if (eh.getNodeType() != Node.TEXT_NODE) {
	logThis("null node");
	return null;
    }

    Text mtext = (Text) eh;

    logThis ("node name:" + mtext.getNodeName());

    String tempStr = mtext.getData();
    
    if (tempStr == null) {
	return null;
    }

    if ((tempStr.trim()).length() < 1) {
	return null;
    }

  
    logThis("node.text.value: >" + tempStr.trim()+"<");

    logThis("node.text.value.length: " + tempStr.length());
    logThis("node.text.value.toString.trim: " + tempStr.trim());
    logThis("node.text.value.toString.length: " + tempStr.length());

    return tempStr.trim();
}


/*************

  loadXml2Dom

*************/


private static void loadXml2Dom(Node parentNode) {

    // Walks the subtree depth-first, logging element attributes and non-blank text; nothing is
    // stored, so the tree is left unchanged.
    logThis("***** >> loadXml2Dom()");
    // typeName is indexed by the node type constant, so a text node (type 3) logs "Text".
    logThis("node type:"+typeName[parentNode.getNodeType()]);
    logThis("node length:"+parentNode.getChildNodes().getLength());

    if(parentNode.getNodeType() == Node.ELEMENT_NODE) {

	if (!parentNode.getNodeName().startsWith("#")) {
	    logThis("node name: " + parentNode.getNodeName());
	    logThis("local node name: " + parentNode.getLocalName());
	    logThis("node namespace uri: " + parentNode.getNamespaceURI());
	}
		
	    
	// handle node 

	Element element = (Element) parentNode;
	logThis("node name:" + element.getNodeName());


	// treats the attributes
	NamedNodeMap mymap = element.getAttributes();

	// Attribute values are only logged, in the map's order, which DOM does not define.
	for (int i=0; i < mymap.getLength(); i++) {
	    Attr mAttr = (Attr) mymap.item(i);
	    String value = mAttr.getValue();
	    logThis("value: " + value);
	  }


	//  loop down all the nodes branches & recurse 

	Node node = parentNode.getFirstChild();
	// Each child's whole subtree is visited before its next sibling.
	while (null != node) {

	    logThis("-> child node");

	    loadXml2Dom(node);  // recurse deeper
	    node = node.getNextSibling();
	}
    }


    // handle node here: TEXT_NODE

    else if(parentNode.getNodeType() == Node.TEXT_NODE) {
	// parentNode is a text node 


	Text mtext = (Text) parentNode;

	logThis ("node name:" + mtext.getNodeName());

	String tempStr = mtext.getData();

	// Null and whitespace-only text, such as the indentation between elements, is passed over
	// silently.
	if (tempStr == null) {
	    ;	
	} else if ((tempStr.trim()).length() < 1) {
	    ;	
	} else {
	    logThis("node.text.value: >" + tempStr.trim()+"<");
	    
	    logThis("node.text.value.length: " + tempStr.length());
	    logThis("node.text.value.toString.trim: " + tempStr.trim());
	    logThis("node.text.value.toString.length: " + tempStr.length());
	}

    } 

    // move the other types as need to be

     else if (parentNode.getNodeType() == Node.ELEMENT_NODE) {
	logThis("node is ELEMENT_NODE");
	logThis("node name:" + parentNode.getNodeName());
    } else if (parentNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
	logThis("node is PROCESSING_INSTRUCTION_NODE");
    } else if (parentNode.getNodeType() == Node.COMMENT_NODE) {
	logThis("node is COMMENT_NODE");
    } else 
	;

    logThis("<< loadXml2Dom() *****");

}



/******************************************

  getDocElmnt

  This method is reserved for spitting out doc element by element name

******************************************/



public static String getDocElmnt(String targetElmnt, StringBuffer errMsg) {
 
  // Stays null until a child node is examined; the outer loop stops as soon as it is set.
  Node mnode = null;

  // mtrDoc must already be parsed, through prepareDom or initDom, before this is called.
  logThis( ">>> getDocElmnt()");

  // in case it does not exist

  if (targetElmnt == null) {

      errMsg.append("null element name");

      logThis ("null elmntName");

      return null;
  }

  // Get corresponding document element by element name

  NodeList elmntList = mtrDoc.getElementsByTagName(targetElmnt);

  // if we can't find in current nodes

  if (elmntList == null) {

      errMsg.append("cannot locate doc element "+targetElmnt);

      logThis("<<< getDocElmnt("+targetElmnt+") NOT_FOUND_ERROR");
      return null;
  }
  // With no matching elements the length is 0, the loop is skipped, and the method returns null
  // after appending "OK".
  logThis("elmntList.getLength: " + elmntList.getLength());

  // Only the first matching element that has children is scanned: after it mnode is non-null and
  // the outer loop ends, whether or not usable text was found there.
  for (int j=0; (mnode == null) && (j < elmntList.getLength()); j++) {

      NodeList childrenList = null;

      if (elmntList.item(j).hasChildNodes()) {

	  childrenList = elmntList.item(j).getChildNodes();

	  logThis("childrenList.getLength: " + childrenList.getLength());

	  for (int k=0; k < childrenList.getLength(); k++) {

	      // The inner loop stops at the first child with non-blank text; otherwise mnode ends on
	      // the last child. Example: for <port> 8080 </port> the result is "8080"; for
	      // <port><x/></port> mnode ends on the element and the result is null.
	      mnode = childrenList.item(k);

	      if (mnode.getNodeType() == Node.TEXT_NODE) {

		  logThis("mtrDoc.("+k+")"+targetElmnt+": " + 
			  getTextValueFromNode(mnode));

		  if (getTextValueFromNode(mnode) != null)
		      break;
	      }
	  }
      }
  }

  errMsg.append("OK");


  logThis( "<<< getDocElmnt()");

  if (mnode == null) {
      return null;
  }

  // Trims the chosen node again, returning null when it is not text or holds only whitespace.
  return (getTextValueFromNode(mnode));
}
  

/*******************************************************************
 *
 *  Writes mtrDoc to the given file path
 *
 *******************************************************************/



  public static long serializeDoc(String filePath, StringBuffer errMsg) {

    logThis(">>> serializeDoc()");
    logThis("file: " + filePath);
  
    try {
	// FileWriter creates or truncates the target file, so an existing file at that path is
	// overwritten.
	PrintWriter pw =
	    new PrintWriter(new BufferedWriter(new FileWriter(filePath)));
	

	if (pw == null) {
	    errMsg.append("cannot allocate file");

	    logThis("<<< serializeDoc() IO_ERROR");
	    return IO_ERROR;
	}

	// Output wraps near 65 columns, indents nested elements by one space and turns the standalone
	// flag off.
	OutputFormat format = new OutputFormat(mtrDoc); // Serialize DOM
	format.setLineWidth(65);
	format.setIndenting(true);
	format.setIndent(1);
	format.setStandalone(false);
	
	XMLSerializer serializer = new XMLSerializer(pw, format);
	
	// Writes mtrDoc, not newMtrDoc, so the file mirrors the parsed configuration.
	serializer.serialize(mtrDoc);
	pw.close();


    } catch (DOMException domEx) {

	errMsg.append(domEx.toString());

	logThis("<<< serializeDoc() DOM_ERROR");
	return DOM_ERROR;
    } catch (IOException ioEx) {

	errMsg.append(ioEx.toString());

	logThis("<<< serializeDoc() IO_ERROR");
	return IO_ERROR;
    }
    
    // Success appends "OK", so copyXmlFileTo's own "OK" follows it in the caller's buffer.
    errMsg.append("OK");

    logThis("<<< serializeDoc()");

    return 0;
  }



    /*******************************************************************
     *
     *   Utility routines
     *
     *******************************************************************/

    /* node type names, indexed by Node.getNodeType() */
    
    public static final String[] typeName = {
	"none",
	"Element",
	"Attr",
	"Text",
	"CDATA",
	"EntityRef",
	"Entity",
	"ProcInstr",
	"Comment",
	"Document",
	"DocType",
	"DocFragment",
	"Notation",
    };
    
}


// eof

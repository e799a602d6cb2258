package com.wm.app.tn.doc;

import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;
import com.wm.util.tspace.Reservation;

/**
 * This class represents a corrupt XML document, either
 * the XML is bad or the query is bad.
 */

public class CorruptXMLException extends CorruptDocException {

    /**
     * Prefer the bad*() family of methods to create instances.
     */
    public CorruptXMLException(String msg, Exception e) {
        super(msg, e);
    }  

    /**
     * Use this for XML corruption that fails because the parser has
     * choked on it.
     *
     * @param pipeline the IData pipeline containing XML that blows up
     * the parser
     *
     * @param e the Exception that was thrown when the XML blows
     * up the parser.  This may be null.
     *
     */
    public static CorruptXMLException badXmlHeader(IData pipeline, Exception e) {
        // The envelope is built first so its internal id can label every log line and error
        // recorded below, including failures while attaching content.
        BizDocEnvelope env = UnknownDocType.INSTANCE.newEnvelope();
        String doc_id = env.getInternalId();
        try {
            Reservation reservation = (Reservation)
                ValuesEmulator.get(pipeline, "$reservation");
            Document doc = (Document)
                ValuesEmulator.get(pipeline, "$document");
            // Without a reservation the XML bytes come from the parsed $document and are stored
            // inline; with one, the envelope only refers to the reserved data.
            if(reservation == null) {
                byte[] data = XMLDocType.getDocumentContent(doc);
                String encoding = "";
                if(doc != null) {
                    encoding = doc.getDocumentEncoding();
                }
                if(encoding == null || encoding.length() == 0) {
                    encoding = "UTF8";
                }
                // The charset in the part's mime type is taken from the pipeline, not from the
                // document, and falls back to UTF8 when absent or empty.
                String enc = XMLDocType.getDocumentEncoding(pipeline);
                if(enc == null || enc.length() == 0) {
                    enc = "UTF8";
                }
                UnknownDocType.setContentBytes(env, 
                    "xmldata", "text/xml; charset=" + enc, data);
                env.setContent(data);
            } else {
                String mimeType = "text/xml";
                // $document may be absent here, in which case the mime type stays plain text/xml.
                String encoding = (doc != null) ? doc.getDocumentEncoding() : null;
                if(encoding != null) {
                    mimeType += "; encoding=" + encoding;
                }
                env.addContentPart("xmldata", mimeType, 0, -1, 
                    "tspace", reservation);
            }
        } catch(Exception e2) {
            // Record the failure on the envelope and carry on
            String msg = SystemLog2.serverFormat(
                1, 6004, 
                doc_id, e2.getLocalizedMessage());
            // A failure to attach the content is recorded on the envelope and logged, but the
            // exception is still built and returned.
            env.getErrorSet().addError(
                SystemLog2.serverFormat(1, 2049),
                SystemLog2.serverFormat(1, 2050),
                msg, e2);
            SystemLog2.log(6, msg);
        }
        // Message 6010 carries the cause's text and 6009 is used when no cause was given. The
        // server-format text goes to the log and error set; the client-format text becomes the
        // exception message.
        String msg = (e != null) ? 
            SystemLog2.serverFormat(1, 6010, 
                doc_id, e.getLocalizedMessage()) :
            SystemLog2.serverFormat(1, 6009, 
                doc_id);
        String cMsg = (e != null) ? 
            SystemLog2.clientFormat(1, 6010, 
                doc_id, e.getLocalizedMessage()) :
            SystemLog2.clientFormat(1, 6009, 
                doc_id);
        SystemLog2.logInfo(msg);
        if(e != null) {
            SystemLog2.log(7, e);
        }
        env.getErrorSet().addError(
            SystemLog2.serverFormat(1, 2049),
            SystemLog2.serverFormat(1, 2051), 
            msg, e);
        // The exception is returned, not thrown, and carries the envelope with its content and any
        // recorded errors.
        CorruptXMLException corr = 
            new CorruptXMLException(cMsg, e);
        corr.setEnvelope(env);
        return corr;
    }

    /**
     *
     * Use this for cases where the XML parses, but the query
     * does not.
     *
     * @param pipeline the IData pipeline containing XML document
     * for which XQL query fails
     *
     * @param xql the XQL query that didn't run
     *
     * @param e the Exception thrown when running the query
     */
    public static CorruptXMLException queryFailed(
        IData pipeline, String xql, Exception e) {
        BizDocEnvelope env = UnknownDocType.INSTANCE.newEnvelope();
        String doc_id = env.getInternalId();
        try {
            Reservation reservation = (Reservation)
                ValuesEmulator.get(pipeline, "$reservation");
            Document doc = (Document)
                ValuesEmulator.get(pipeline, "$document");
            if(reservation == null) {
                byte[] data = XMLDocType.getDocumentContent(doc);
                String encoding = "";
                if(doc != null) {
                    encoding = doc.getDocumentEncoding();
                }
                if(encoding == null || encoding.length() == 0) {
                    encoding = "UTF8";
                }
                String enc = XMLDocType.getDocumentEncoding(pipeline);
                if(enc == null || enc.length() == 0) {
                    enc = "UTF8";
                }
                UnknownDocType.setContentBytes(env, 
                    "xmldata", "text/xml; charset=" + enc, data);
                env.setContent(data);
            } else {
                String mimeType = "text/xml";
                String encoding = doc.getDocumentEncoding();
                if(encoding != null) {
                    mimeType += "; encoding=" + encoding;
                }
                env.addContentPart("xmldata", mimeType, 0, -1, 
                    "tspace", reservation);
            }
        } catch(Exception e2) {
            // Record the failure on the envelope and carry on
            String msg = SystemLog2.serverFormat(
                1, 6004, 
                doc_id, e2.getLocalizedMessage());
            env.getErrorSet().addError(
                SystemLog2.serverFormat(1, 2049),
                SystemLog2.serverFormat(1, 2050),
                msg, e2);
            SystemLog2.log(6, msg);
        }
        // Unlike badXmlHeader, the client-format message is used for both the error set and the
        // exception.
        String msg = SystemLog2.clientFormat(1, 6011, 
                doc_id, xql, e.getLocalizedMessage());
        SystemLog2.logInfo(1, 6011, 
                doc_id, xql, e.getLocalizedMessage());
        SystemLog2.log(7, e);
        env.getErrorSet().addError(
            SystemLog2.serverFormat(1, 2049),
            SystemLog2.serverFormat(1, 2052), 
            msg, e);
        CorruptXMLException corr = 
            new CorruptXMLException(msg, e);
        corr.setEnvelope(env);
        return corr;
    }
}

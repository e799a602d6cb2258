/*
 * Acts as the catch-all document type: it accepts any pipeline and builds an envelope whose
 * content is stored as an XML part, a flat-file part or a binary-encoded pipeline, checked in that
 * order. A shared INSTANCE is handed out by copy and create, and CorruptXMLException uses it to
 * build envelopes for documents that failed. Parts are named xmldata, ffdata or bytes, and
 * createPipeline, getContentBytes and getDeliveryContent look for them in that same order. When
 * the pipeline carries a $reservation, the part points at the reserved tspace data instead of
 * holding bytes.
 */
package com.wm.app.tn.doc;

import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.token.WmDocReaderXmlScanner;
import com.wm.util.tspace.Reservation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Class for Unknown document families and types.
 */

public class UnknownDocType extends BizDocType 
{
    static final String NAME = "Unknown";
    static final String DESCRIPTION =
        "Dummy doc type representing unrecognized documents";

    public UnknownDocType() {
        setId("000000000000000000111111");
        setName(NAME);
        setDescription(DESCRIPTION);
    }
    /**
     * Both checks return true for any input, so this type matches every pipeline.
     */
    public boolean isType(IData in) { return true; }
    public boolean recognize(IData in) { return true; }

    public BizDocEnvelope createEnvelope(IData in)
        throws BizDocTypeException {
        BizDocEnvelope d = newEnvelope();
        d.setSenderId("000000000000000000000000");
        d.setReceiverId("000000000000000000000000");

        // XML is tested before flat file, so a pipeline that passes both checks is stored as XML.
        boolean isXml = XMLDocType.s_isType(in);
        boolean isFF = FFDocType.s_isType(in);
        try {
            Reservation reservation = (Reservation)
                ValuesEmulator.get(in, "$reservation");
            // Without a reservation the content is copied into the envelope; with one, the part
            // only references the tspace data from offset 0 with length -1.
            if(reservation == null) {
                if(isXml) {
                    byte[] content = XMLDocType.getDocumentContent(in);
                    // When no XML content is found, no part is added and the envelope is left
                    // without content.
                    if(content != null) {
                        String enc = XMLDocType.getDocumentEncoding(in);
                        if(enc == null || enc.length() == 0) {
                            enc = "UTF8";
                        }
                        setContentBytes(d, "xmldata", "text/xml; charset=" + enc, content);
                        d.setContent(content);
                    }
                } else if (isFF) {
                    byte[] content = FFDocType.getDocumentContent(in, d);
                    if(content != null) {
                        setContentBytes(d, "ffdata", FFDocType.getContentTypeFromPipe(in), content);
                        d.setContent(content);
                    }                   
                } else {
                    // Neither XML nor flat file: the whole pipeline is binary-encoded into a bytes
                    // part, which createPipeline later decodes back into a pipeline.
                    byte[] data = IDataCodingUtil.binEncode(in);
                    d.addContentPart("bytes", "application/x-wmidatabin",
                        data, 0);
                    d.setContent(data);
                }
            } else {
                if(isXml) {
                    // The encoding is read from the start of the reserved data, and UTF8 is used
                    // when none is declared.
                    String enc = getEncodingFromXML(reservation);
                    if(enc == null || enc.length() == 0) {
                        enc = "UTF8";
                    }
                    d.setContentParts(BizDocContentPart.addContentPart(
                        null, new BizDocContentPart(
                            "xmldata", "text/xml; charset=" + enc, 0,
                                -1, "tspace", reservation)));
                } else if(isFF) {
                    d.setContentParts(BizDocContentPart.addContentPart(
                        null, new BizDocContentPart(
                            "ffdata", FFDocType.getContentTypeFromPipe(in), 0,
                                -1, "tspace", reservation)));
                } else {
                    // Reserved data that is neither XML nor flat file is labelled
                    // application/unknown, not the binary pipeline type used for in-memory
                    // content.
                    d.addContentPart("bytes", "application/unknown",
                        0, -1, "tspace", reservation);
                }
            }
        } catch(IOException e) {
            // An I/O failure while reading content or the reservation ends the call with
            // BizDocTypeException, so no envelope is returned.
            throw new BizDocTypeException(
                SystemLog2.clientFormat(1, 2054), 
                e);
        }
        // The receive service is set only after the content has been attached.
        setReceiveSvc(in, d);
        return d;
    }

    /**
     * The XML and flat-file converters are tried first; each returns null when it does not apply,
     * and only then is a bytes part decoded.
     */
    public IData createPipeline(BizDocEnvelope bizdoc)
        throws BizDocTypeException {
        IData pipe = XMLDocType.s_createPipeline(bizdoc);
        if(pipe != null) {
            return pipe;
        }
        pipe = FFDocType.s_createPipeline(bizdoc);
        if(pipe != null) {
            return pipe;
        }
        try {
            BizDocContentPart part = bizdoc.getContentPart("bytes");
            byte[] data = (part != null) ? part.getBytes() : null;
            // No bytes part, or a part without bytes, yields null rather than an exception.
            if(data == null) return null;
            pipe = IDataCodingUtil.binDecode(data);
            return pipe;
        } catch(IOException e) {
            throw new BizDocTypeException("UnknownDocType.createPipeline", e);
        }
    }

    /**
     * Returns the bytes of the first part found among xmldata, ffdata and bytes, or null if the
     * envelope has none of them.
     */
    public byte[] getContentBytes(BizDocEnvelope bizdoc) {
        BizDocContentPart part = bizdoc.getContentPart("xmldata");
        if (part == null) {
            part = bizdoc.getContentPart("ffdata");
        }
        if (part == null) {
            part = bizdoc.getContentPart("bytes");
        }
        if(part != null) {
            return part.getBytes();
        }
        return null;
    }

    /**
     * Uses the same lookup order as getContentBytes but returns the part's content object instead
     * of its bytes.
     */
    public Object getDeliveryContent(BizDocEnvelope bizdoc)
        throws IOException {
        BizDocContentPart part = bizdoc.getContentPart("xmldata");
        if (part == null) {
            part = bizdoc.getContentPart("ffdata");
        }
        if (part == null) {
            part = bizdoc.getContentPart("bytes");
        }   
        if(part != null) {
            return part.getContent();
        }
        return null;        
    }

    public void setContentBytes(BizDocEnvelope env, byte[] data) {
        setContentBytes(env, "bytes",
            "application/x-wmidatabin", data);
    }

    /**
     * Stores data under a part name and reuses an existing part where it can, so the envelope does
     * not gain duplicate parts.
     */
    static void setContentBytes(BizDocEnvelope env,
        String name, String mime, byte[] data) {
        BizDocContentPart[] arr = env.getContentParts();
        if(arr == null) {
            env.addContentPart(name, mime, data, 0);
            return;
        }
        // A part with the same name is updated in place and keeps its position.
        for(int i=0;i<arr.length;i++) {
            if(arr[i].getPartName().equals(name)) {
                arr[i].setMimeType(mime);
                arr[i].setBytes(data);
                env.setContentParts(arr);
                return;
            }
        }
        // For xmldata or ffdata an existing bytes part is renamed and reused; for example parts
        // [bytes] with name xmldata become [xmldata], so getContentBytes then finds the typed part
        // first.
        if(name.equals("xmldata")) {
            for(int i=0;i<arr.length;i++) {
                if(arr[i].getPartName().equals("bytes")) {
                    arr[i].setPartName(name);
                    arr[i].setMimeType(mime);
                    arr[i].setBytes(data);
                    env.setContentParts(arr);
                    return;
                }
            }
        }
        if(name.equals("ffdata")) {
            for(int i=0;i<arr.length;i++) {
                if(arr[i].getPartName().equals("bytes")) {
                    arr[i].setPartName(name);
                    arr[i].setMimeType(mime);
                    arr[i].setBytes(data);
                    env.setContentParts(arr);
                    return;
                }
            }
        }
        // Nothing to reuse, so the data is appended as a new part.
        env.addContentPart(name, mime, data, 0);
    }

    /**
     * Picks up encoding information for XML documents held in a
     * reservation.
     * 
     * @param res Reservation holding the XML document.
     * @return The encoding of the XML document, or null if none is found.
     */
    private static String getEncodingFromXML(Reservation res)
        throws IOException {
        InputStream is = res.getInputStream();
        try {
            byte[] bytes = new byte[2048];
            // Only one read is made, so at most the first 2048 bytes are examined; an empty
            // stream, where read returns -1, gives null.
            int i = is.read(bytes, 0, 2048);
            if (i > 0) {
                return getEncodingFromXML(bytes);
            }
            return null;
        } finally {
            // The stream is closed even when the read or the scan throws.
            is.close();
        }
    }

    /**
     * Extract encoding information from input byte array.
     * 
     * @param data The input byte data.
     * @return The encoding of the byte input, or null if none is found.
     */
    private static String getEncodingFromXML(byte[] data) {
        String enc = null;
        WmDocReaderXmlScanner xmlScanner = new WmDocReaderXmlScanner();
        for (int i = 0; i < data.length; i++) {
            char c = (char)data[i];
            // Each byte is fed to the scanner as a char except whitespace directly before or after
            // an equals sign, so encoding = "UTF-8" reaches the scanner as encoding="UTF-8"; the i
            // <= 5 and last-index tests keep data[i-1] and data[i+1] inside the array.
            if (!Character.isWhitespace(c) ||
                i <= 5        ||
                i >= data.length-1 ||
                (data[i-1] != '=' && data[i+1] != '=')) {
                enc = xmlScanner.process(c);
                if (enc != null)
                    return enc;
            }
        }
        return enc;
    }

    /**
     * No comparison is made for this type, and logs is left unchanged.
     */
    public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs) {}

    /**
     * Returns the shared instance itself rather than a new object.
     */
    public BizDocType copy() {
        return INSTANCE;
    }

    public String getContentType(BizDocEnvelope bizdoc) {
        return "unknown";
    }
    
    // Shared instance used for every unrecognized document
    static final UnknownDocType INSTANCE =
        new UnknownDocType();

    /**
     * Returns the shared instance typed as IData, which compiles because this type is itself an
     * IData.
     */
    public static IData create() {
        return INSTANCE;
    }
}

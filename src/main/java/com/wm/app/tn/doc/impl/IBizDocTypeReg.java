/*
 * Declares the operations of a document type registry: init, adding, removing and updating types,
 * lookup by id or base class name, the family map, and recognizing an incoming pipeline as
 * matching types or as a newly created envelope.
 */
package com.wm.app.tn.doc.impl;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.BizDocTypeRegException;
import com.wm.data.IData;

import java.util.Hashtable;
import java.util.Vector;

public interface IBizDocTypeReg {

	void init();

	void add(BizDocType bdt);

	BizDocType remove(BizDocType bizDocType);

	BizDocType update(BizDocType bizDocType) throws BizDocTypeRegException;

	BizDocType getType(String bizDocTypeId);

	BizDocType[] getTypes(String baseClassName);

	BizDocType[] getTypes();

	Hashtable getFamilyMap();

	Vector recognize(IData incoming) throws BizDocTypeException;

	String[] recognizeAll(IData incoming) throws BizDocTypeException;

	BizDocEnvelope recognizeAndCreate(IData incoming) throws BizDocTypeException;
}

/*
 * Keeps a separate BizDocTypeReg for each tenant stage and forwards every overridden call,
 * toString included, to the registry of the current stage. None of these overrides use the
 * inherited registry state; each call first resolves the per-stage registry through
 * getICBizDocTypeReg.
 */
package com.wm.app.tn.doc.impl;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.BizDocTypeReg;
import com.wm.app.tn.doc.BizDocTypeRegException;
import com.wm.app.tn.util.ic.ICTenantStageDataHolder;
import com.wm.data.IData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class holds tenant specific BizDocTypeReg instances using tenant stage
 */

class ICBizDocTypeReg extends BizDocTypeReg {
	
	private final ICTenantStageDataHolder<BizDocTypeReg> tenantStageHolder = new ICTenantStageDataHolder<BizDocTypeReg>();
	
	public ICBizDocTypeReg() {
		// Seeds a registry for the stage that is current when this object is built.
		tenantStageHolder.putIfAbsent(new BizDocTypeReg());
	}
	
	public void refreshBizDocTypeReg() {
		// Swaps the current stage's registry for a newly constructed one, so later calls for that
		// stage use the new instance.
		tenantStageHolder.replace(new BizDocTypeReg());
 	}
	
	/**
	 * A stage that has no registry yet gets one lazily, and the value returned by putIfAbsent is
	 * used as that stage's registry.
	 */
	private BizDocTypeReg getICBizDocTypeReg() {
		if(tenantStageHolder.isICDataExist()) {
			return tenantStageHolder.get();
		}
		
		return tenantStageHolder.putIfAbsent(new BizDocTypeReg());
	}

	@Override
	public void init() {
		getICBizDocTypeReg().init();
	}

	@Override
	public void add(BizDocType bdt) {
		getICBizDocTypeReg().add(bdt);
	}

	@Override
	public BizDocType remove(BizDocType bdt) {
		return getICBizDocTypeReg().remove(bdt);
	}

	@Override
	public BizDocType update(BizDocType bdt) throws BizDocTypeRegException {
		return getICBizDocTypeReg().update(bdt);
	}

	@Override
	public BizDocType getType(String id) {
		return getICBizDocTypeReg().getType(id);
	}

	@Override
	public BizDocType[] getTypes(String className) {
		return getICBizDocTypeReg().getTypes(className);
	}

	@Override
	public BizDocType[] getTypes() {
		return getICBizDocTypeReg().getTypes();
	}

	@Override
	public Hashtable getFamilyMap() {
		return getICBizDocTypeReg().getFamilyMap();
	}

	@Override
	public Vector recognize(IData in) throws BizDocTypeException {
		return getICBizDocTypeReg().recognize(in);
	}

	@Override
	public String[] recognizeAll(IData in) throws BizDocTypeException {
		return getICBizDocTypeReg().recognizeAll(in);
	}

	@Override
	public BizDocEnvelope recognizeAndCreate(IData in) throws BizDocTypeException {
		return getICBizDocTypeReg().recognizeAndCreate(in);
	}
	
	@Override
	public String toString() {
		return getICBizDocTypeReg().toString();
	}
}

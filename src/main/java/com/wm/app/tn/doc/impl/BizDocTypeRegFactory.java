/*
 * Returns a single static document type registry, created lazily with double-checked locking on a
 * volatile field. DEFAULT install mode gets a plain BizDocTypeReg; other modes get the
 * tenant-aware ICBizDocTypeReg, which a refresh updates in place.
 */
package com.wm.app.tn.doc.impl;

import com.wm.app.tn.doc.BizDocTypeReg;
import com.wm.app.tn.manage.ServerManager;

public final class BizDocTypeRegFactory {
	private static volatile BizDocTypeReg registry;
	
	private BizDocTypeRegFactory() {}
	
	public static BizDocTypeReg getBizDocTypeReg(ServerManager.InstallMode installMode, boolean refresh) {
		if(refresh || registry == null) {
			synchronized(BizDocTypeRegFactory.class) {
				if(refresh || registry == null) {
					if(installMode == ServerManager.InstallMode.DEFAULT) {
						registry = new BizDocTypeReg();
					} else if (refresh && registry != null) {
						((ICBizDocTypeReg)registry).refreshBizDocTypeReg();
					} else {
						registry = new ICBizDocTypeReg();
					}
					return registry;
				}
			}
		}
		return registry;
	}
}

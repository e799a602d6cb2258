/*
 * Chooses the BizDocStoreHolder implementation for the server's install mode.
 */
package com.wm.app.tn.db.impl;

import com.wm.app.tn.manage.ServerManager;

public class BizDocStoreHolderFactory {
	
	private BizDocStoreHolderFactory(){
		
	}
	
	public static BizDocStoreHolder getBizDocStoreHolder( ServerManager.InstallMode mode){
		// Only DEFAULT gets the plain holder; every other mode gets the IC variant.
		if(mode==ServerManager.InstallMode.DEFAULT){
			return new DefaultBizDocStoreHolder();
		}else{
			return new ICBizDocStoreHolder();
		}
	}

}

/*
 * Creates a new delivery state holder on each call: the default one for DEFAULT install mode, the
 * IC variant for every other mode.
 */
package com.wm.app.tn.db.impl;

import com.wm.app.tn.manage.ServerManager;

public class DeliveryStoreDataHolderFactory {
	
	private DeliveryStoreDataHolderFactory(){
	}
	
	public static DeliveryStoreDataHolder getDeliveryStoreDataHolder(ServerManager.InstallMode mode){
		
		if(mode==ServerManager.InstallMode.DEFAULT){
			return new DefaultDeliveryStoreDataHolder();
		}else{
			return new ICDeliveryStoreDataHolder();
		}		
	}
}

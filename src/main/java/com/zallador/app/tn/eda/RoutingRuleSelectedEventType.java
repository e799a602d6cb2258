/*
 * Builds the body of a routing-rule-selected event from a document id and the RoutingRule chosen
 * for it. The body records the rule's encoded name and a RoutingActions record that lists each
 * action the rule is configured to take. An action counts as configured when its setting on the
 * rule is present. The result is wrapped under the key "RoutingRuleSelected".
 */
package com.zallador.app.tn.eda;

import com.wm.app.tn.route.RoutingRule;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

public final class RoutingRuleSelectedEventType extends AbstractEventFactory {
	
	@Override
	public String getEventType() {
		return EventTypes.RoutingRuleSelectedEventType.getEventType();
	}

	@Override
	public Object getEventData(Object... objects) {
        IData routingRuleSelected = IDataFactory.create();
        IDataCursor routingRuleSelectedCur = routingRuleSelected.getCursor();
    	IData eventDataObject = IDataFactory.create();
    	IDataCursor cur = eventDataObject.getCursor();
        cur.insertAfter(EdaConstants.FLD_TIMESTAMP, new Timestamp(System.currentTimeMillis()));
        cur.insertAfter(EdaConstants.FLD_DOCID, objects[0]);
        // The second argument must be a RoutingRule, or ClassCastException is thrown.
        RoutingRule rule = (RoutingRule)objects[1];
        cur.insertAfter(EdaConstants.FLD_RULENAME, encodeEventFieldData(rule.getName()));
        boolean isRoutingActionsAvailable = false;
		IData routingActions =  IDataFactory.create();
		IDataCursor routingActionsCursor = routingActions.getCursor();
		
		// Each matching action adds another entry under the same key "action", in the order
		// checked here. For example, a rule with both a service name and a send-to setting yields
		// two entries: "execute.a.service", then "deliver.document.by".
		if(null != rule.getServiceName()){
			isRoutingActionsAvailable = true;
			routingActionsCursor.insertAfter(EdaConstants.FLD_ACTION, "execute.a.service"); 
		}
		
		if(null != rule.getSendTo()){
			isRoutingActionsAvailable = true;
			routingActionsCursor.insertAfter(EdaConstants.FLD_ACTION, "deliver.document.by"); 
		}
		
		if(null != rule.getIntendedUserStatus()){
			isRoutingActionsAvailable = true;
			routingActionsCursor.insertAfter(EdaConstants.FLD_ACTION, "change.user.status"); 
		}
		
		if(null != rule.getAlertPartner()){
			isRoutingActionsAvailable = true;
			routingActionsCursor.insertAfter(EdaConstants.FLD_ACTION, "alert.email"); 
		}
		
		// A response action counts only when the array holds exactly two elements and both are
		// non-null; a null, shorter, longer or partly null array adds nothing.
		String responseMessage[] = rule.getResponseMessage();
		if(null != responseMessage && (responseMessage.length == 2) && null !=responseMessage[0] && null != responseMessage[1]){
			isRoutingActionsAvailable = true;
			routingActionsCursor.insertAfter(EdaConstants.FLD_ACTION, "respond.with"); 
		}
		
		// When no action matched, RoutingActions is left out entirely rather than added as an
		// empty record.
		if(isRoutingActionsAvailable){
			cur.insertAfter(EdaConstants.FLD_ROUTINGACTIONS,routingActions);
		}
	
		routingRuleSelectedCur.insertAfter("RoutingRuleSelected" , eventDataObject );
		
		routingActionsCursor.destroy();
        cur.destroy();
        routingRuleSelectedCur.destroy();
		return routingRuleSelected;
	}
}

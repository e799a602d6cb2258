/*
 * Holds the description of one API (scalar attributes plus lists of policies, gateway endpoints,
 * REST resources, operations, specifications and OData types and entities) and converts it to and
 * from an IData map. getIData writes each attribute under a fixed key and turns each child list
 * into an IData array through the children's own getIData. setIData reads the same keys back and
 * rebuilds the children with their setIData. The three extract methods fill the object from a
 * differently shaped response and append to the lists rather than replacing them. The lists are
 * created once in the constructor, handed out only as unmodifiable views, and changed only by this
 * class's methods.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class APIDocument implements IDataCodable {

	/** Object attributes */
	private String id;
	private String apiName;
	private String apiDescription;
	private String apiVersion;
	private boolean isActive;
	private String type;
	private long systemVersion;
	private String maturityState;
	private String odataVersion;
	private String creationDate;
	private String lastModified;
	/**
	 * Policies and gateway endpoints are plain strings, stored in the map as String arrays rather
	 * than as nested IData.
	 */
	private List<String> policies; 
	private List<String> gatewayEndpoints; 
	/**
	 * technicalInfo and accessPolicy are single nested children that may be null; getIData omits
	 * their keys while they are null.
	 */
	private APITechnicalInformation technicalInfo;
	private List<APISpecification> specifications;
	private List<APIRestResource> resources;
	private List<APIOperation> operations;
	private APIAccessPolicy accessPolicy;
	/**
	 * These three OData lists have no public setter or adder, so only setIData and
	 * extractODataDetailsFromResponse fill them.
	 */
	private List<APIODataType> entityTypes;
	private List<APIODataType> actions;
	private List<APIODataType> functions;
	private List<APIODataEntity> entitySets;
	private List<APIODataEntity> singletons;
	private List<APIODataEntity> actionImports;
	private List<APIODataEntity> functionImports;
	
	
	/**
	 * Every list field is created here and never reassigned, so the null guards in the data
	 * helpers and in getIData never take their null branch.
	 */
	public APIDocument() {
		policies = new ArrayList<String>();
		gatewayEndpoints = new ArrayList<String>();
		specifications = new ArrayList<APISpecification>();
		resources = new ArrayList<APIRestResource>();
		operations = new ArrayList<APIOperation>();
		entityTypes = new ArrayList<APIODataType>();
		actions = new ArrayList<APIODataType>();
		functions = new ArrayList<APIODataType>();
		entitySets = new ArrayList<APIODataEntity>();
		singletons = new ArrayList<APIODataEntity>();
		actionImports = new ArrayList<APIODataEntity>();
		functionImports = new ArrayList<APIODataEntity>();
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the apiName
	 */
	public String getApiName() {
		return apiName;
	}
	/**
	 * @param apiName the apiName to set
	 */
	public void setApiName(String apiName) {
		this.apiName = apiName;
	}
	
	public List<APIOperation> getOperations() {
		// The view reflects later changes to the internal list but rejects modification, so
		// callers must go through addOperation, clearOperations or setOperations.
		return Collections.unmodifiableList(operations);
	}
	
	public void setOperations(final List<APIOperation> operations) {
		// A null argument leaves the current operations in place, whereas setSpecifications,
		// setResources and the other list setters clear first and then return on null.
		if (null == operations) {
			return;
		}
		
		clearOperations();
		// Only the element references are copied, so later changes to the caller's list do not
		// reach this object, but changes to the shared APIOperation objects do.
		this.operations.addAll(operations);
	}
	
	public void clearOperations() {
		operations.clear();
	}
	
	public void addOperation(final APIOperation operation) {
		operations.add(operation);
	}
	
	/**
	 * The array comes straight from an IData value, so each element must be an IData or the cast
	 * throws ClassCastException; a null array keeps the existing operations.
	 */
	private void setOperationData(final Object [] operations) {
		if (null == operations) {
			return;
		}
		
		clearOperations();
		
		for (final Object operation : operations) {
			final APIOperation apiOperation = new APIOperation();
			apiOperation.setIData((IData)operation);
			addOperation(apiOperation);
		}
	}
	
	private IData [] getOperationData() {
		// With three operations this yields an IData[3] whose slots match list positions 0 to 2,
		// each produced by that operation's getIData.
		final int len = null == operations ? 0 : operations.size();
		
		if (len == 0) {
			// A fresh zero-length array is returned so that getIData still writes the key, as an
			// empty array, when there are no operations.
			return new IData [0];
		}
		
		final IData [] data = new IData [operations.size()];
		
		for (int i = 0; i < len; i++) {
			final APIOperation operation = operations.get(i);
			data[i] = operation.getIData();
		}
		
		return data;
	}
	/**
	 * @return the apiDescription
	 */
	public String getApiDescription() {
		return apiDescription;
	}
	/**
	 * @param apiDescription the apiDescription to set
	 */
	public void setApiDescription(final String apiDescription) {
		this.apiDescription = apiDescription;
	}
	/**
	 * @return the apiVersion
	 */
	public String getApiVersion() {
		return apiVersion;
	}
	/**
	 * @param apiVersion the apiVersion to set
	 */
	public void setApiVersion(final String apiVersion) {
		this.apiVersion = apiVersion;
	}
	/**
	 * @return the isActive
	 */
	public boolean isActive() {
		return isActive;
	}
	/**
	 * @param isActive the isActive to set
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @return the system version
	 */
	public long getSystemVersion() {
		return systemVersion;
	}
	/**
	 * @param systemVersion the system version to set
	 */
	public void setSystemVersion(long systemVersion) {
		this.systemVersion = systemVersion;
	}
	/**
	 * @return the maturityState
	 */
	public String getMaturityState() {
		return maturityState;
	}
	/**
	 * @param maturityState the maturityState to set
	 */
	public void setMaturityState(final String maturityState) {
		this.maturityState = maturityState;
	}
	/**
	 * @return the odataVersion
	 */
	public String getOdataVersion() {
		return odataVersion;
	}
	/**
	 * @param odataVersion the odataVersion to set
	 */
	public void setOdataVersion(final String odataVersion) {
		this.odataVersion = odataVersion;
	}
	/**
	 * @return the creationDate
	 */
	public String getCreationDate() {
		return creationDate;
	}
	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	/**
	 * @return the lastModified
	 */
	public String getLastModified() {
		return lastModified;
	}
	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(final String lastModified) {
		this.lastModified = lastModified;
	}
	
	/**
	 * @return the gatewayEndpoints
	 */
	public List<String> getGatewayEndpointList() {
		return Collections.unmodifiableList(gatewayEndpoints);
	}
	
	/**
	 * Unlike setOperations, a null list here empties the endpoints instead of keeping them.
	 */
	public void setGatewayEndpointList(final List<String> endpoints) {
		if (null == endpoints) {
			clearGatewayEndpoints();
			return;
		}
		
		clearGatewayEndpoints();
		gatewayEndpoints.addAll(endpoints);
	}
	
	public void addGatewayEndpoint(final String endpoint) {
		gatewayEndpoints.add(endpoint);
	}
	
	public void clearGatewayEndpoints() {
		gatewayEndpoints.clear();
	}

	/**
	 * Feeds the "gatewayEndPoints" entry of getIData; with no endpoints it returns a zero-length
	 * array, never null.
	 */
	public String [] getGatewayEndpoints() {
		final int len = null == gatewayEndpoints ? 0 : gatewayEndpoints.size();
		
		if (len == 0) {
			return new String [0];
		}
		
		final String [] data = new String [gatewayEndpoints.size()];
		
		// Because the target array has exactly the list's size, toArray fills it and returns that
		// same array in list order.
		return gatewayEndpoints.toArray(data);
	}

	/**
	 * Takes Object[] because the value is read back from an IData map; every element must be a
	 * String or the cast throws ClassCastException, and the list is emptied before the null check,
	 * so null clears it.
	 */
	public void setGatewayEndpoints(final Object [] endpoints) {
		gatewayEndpoints.clear();
		
		if (null == endpoints) {
			return;
		}
		
		for (final Object endpoint : endpoints) {
			addGatewayEndpoint((String) endpoint);
		}
	}
	
	/**
	 * @return the technicalInfo
	 */
	public APITechnicalInformation getTechnicalInformation() {
		return technicalInfo;
	}
	/**
	 * @param technicalInfo the technicalInfo to set
	 */
	public void setTechnicalInformation(final APITechnicalInformation technicalInfo) {
		this.technicalInfo = technicalInfo;
	}
	
	/**
	 * Used by setIData when the value is a nested IData; the field is nulled first, so a null map
	 * removes any earlier technical information instead of keeping it.
	 */
	public void setTechnicalInformation(final IData technicalInfo) {
		this.technicalInfo = null;
		
		if (null == technicalInfo) {
			return;
		}
		
		this.technicalInfo = new APITechnicalInformation();
		this.technicalInfo.setIData(technicalInfo);
	}
	
	public List<String> getPolicyList() {
		return Collections.unmodifiableList(policies);
	}
	
	/**
	 * The list is cleared before the null check, so passing null empties the policies.
	 */
	public void setPolicyList(final List<String> policies) {
		clearPolicies();
		
		if (null == policies) {
			return;
		}
		
		this.policies.addAll(policies);
	}
	
	public void addPolicy(final String policy) {
		policies.add(policy);
	}
	
	public void clearPolicies() {
		policies.clear();
	}

	/**
	 * With policies "a" and "b" this returns {"a", "b"}; an empty list gives a zero-length array.
	 */
	public String [] getPolicies() {
		final int len = null == policies ? 0 : policies.size();
		
		if (len == 0) {
			return new String [0];
		}
		
		final String [] data = new String [policies.size()];
		
		return policies.toArray(data);
	}

	/**
	 * Each element is cast to String, and null leaves the list empty because clearing happens
	 * first.
	 */
	public void setPolicies(final Object [] policies) {
		this.policies.clear();
		
		if (null == policies) {
			return;
		}
		
		for (final Object policy : policies) {
			addPolicy((String) policy);
		}
	}
	
	public List<APISpecification> getSpecifications() {
		return Collections.unmodifiableList(specifications);
	}
	
	public void setSpecifications(final List<APISpecification> specifications) {
		clearSpecifications();
		
		if (null == specifications) {
			return;
		}
		
		this.specifications.addAll(specifications);
	}
	
	public void addSpecification(final APISpecification specification) {
		specifications.add(specification);
	}
	
	public void clearSpecifications() {
		specifications.clear();
	}
	
	/**
	 * Converts each specification with its own getIData, keeping list order, for the
	 * "specifications" key.
	 */
	private IData [] getSpecificationData() {
		final int len = null == specifications ? 0 : specifications.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [specifications.size()];
		
		for (int i = 0; i < len; i++) {
			final APISpecification specification = specifications.get(i);
			data[i] = specification.getIData();
		}
		
		return data;
	}
	
	/**
	 * Replaces the whole list; each array element must be an IData holding one specification's
	 * fields.
	 */
	private void setSpecificationData(final Object [] specifications) {
		clearSpecifications();
		
		if (null == specifications) {
			return;
		}
		
		for (final Object specification : specifications) {
			APISpecification apiSpecification = new APISpecification();
			apiSpecification.setIData((IData) specification);
			addSpecification(apiSpecification);
		}
	}
	
	public List<APIRestResource> getResources() {
		return Collections.unmodifiableList(resources);
	}
	
	public void setResources(final List<APIRestResource> resources) {
		clearResources();
		
		if (null == resources) {
			return;
		}
		
		this.resources.addAll(resources);
	}
	
	public void addResource(final APIRestResource resource) {
		resources.add(resource);
	}
	
	public void clearResources() {
		resources.clear();
	}
	
	/**
	 * Feeds the "restResources" key, which is named differently from the field and must stay equal
	 * to the key read in setIData.
	 */
	private IData [] getResourceData() {
		final int len = null == resources ? 0 : resources.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [resources.size()];
		
		for (int i = 0; i < len; i++) {
			final APIRestResource resource = resources.get(i);
			data[i] = resource.getIData();
		}
		
		return data;
	}
	
	/**
	 * Clears first, so a present but null "restResources" value leaves the resource list empty.
	 */
	private void setResourceData(final Object [] resources) {
		clearResources();
		
		if (null == resources) {
			return;
		}
		
		for (final Object resource : resources) {
			APIRestResource apiResource = new APIRestResource();
			apiResource.setIData((IData)resource);
			addResource(apiResource);
		}
	}
	
	/**
	 * @return the accessPolicy
	 */
	public APIAccessPolicy getAccessPolicy() {
		return accessPolicy;
	}
	/**
	 * @param accessPolicy the accessPolicy to set
	 */
	public void setAccessPolicy(final APIAccessPolicy accessPolicy) {
		this.accessPolicy = accessPolicy;
	}
	
	/**
	 * Same pattern as setTechnicalInformation(IData): the field is nulled first, and a new
	 * APIAccessPolicy is built only for a non-null map.
	 */
	public void setAccessPolicy(final IData accessPolicy) {
		this.accessPolicy = null;
		
		if (null == accessPolicy) {
			return;
		}
		
		this.accessPolicy = new APIAccessPolicy();
		this.accessPolicy.setIData(accessPolicy);
	}
	
	/**
	 * @return the entitySets
	 */
	public List<APIODataEntity> getEntitySets() {
		return Collections.unmodifiableList(entitySets);
	}
	/**
	 * @param entitySets the entitySets to set
	 */
	public void setEntitySets(final List<APIODataEntity> entitySets) {
		// Clears before the null check, so null empties the entity sets.
		clearEntitySets();
		
		if (null == entitySets) {
			return;
		}
		
		this.entitySets.addAll(entitySets);
	}
	
	public void addEntitySet(final APIODataEntity entitySet) {
		entitySets.add(entitySet);
	}
	
	public void clearEntitySets() {
		entitySets.clear();
	}
	
	private IData [] getEntitySetData() {
		final int len = null == entitySets ? 0 : entitySets.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [entitySets.size()];
		
		for (int i = 0; i < len; i++) {
			final APIODataEntity entitySet = entitySets.get(i);
			data[i] = entitySet.getIData();
		}
		
		return data;
	}
	
	/**
	 * Each element is decoded into a new APIODataEntity, so entity sets lose nothing relative to
	 * what getEntitySetData wrote.
	 */
	private void setEntitySetData(final Object [] entitySets) {
		clearEntitySets();
		
		if (null == entitySets) {
			return;
		}
		
		for (final Object entitySet : entitySets) {
			APIODataEntity apiEntitySet = new APIODataEntity();
			apiEntitySet.setIData((IData) entitySet);
			addEntitySet(apiEntitySet);
		}
	}
	
	/**
	 * @return the singletons
	 */
	public List<APIODataEntity> getSingletons() {
		return Collections.unmodifiableList(singletons);
	}
	/**
	 * @param singletons the singletons to set
	 */
	public void setSingletons(final List<APIODataEntity> singletons) {		
		clearSingletons();
		
		if (null == singletons) {
			return;
		}
		
		this.singletons.addAll(singletons);
	}
	
	public void addSingleton(final APIODataEntity singleton) {
		singletons.add(singleton);
	}

	
	public void clearSingletons() {
		singletons.clear();
	}
	
	private IData [] getSingletonData() {
		final int len = null == singletons ? 0 : singletons.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [singletons.size()];
		
		for (int i = 0; i < len; i++) {
			final APIODataEntity singleton = singletons.get(i);
			data[i] = singleton.getIData();
		}
		
		return data;
	}
	
	/**
	 * Singletons reuse APIODataEntity, like entity sets, action imports and function imports, so
	 * all four round-trip through the same child encoding.
	 */
	private void setSingletonData(final Object [] singletons) {
		clearSingletons();
		
		if (null == singletons) {
			return;
		}
		
		for (final Object singleton : singletons) {
			APIODataEntity apiSingleton = new APIODataEntity();
			apiSingleton.setIData((IData) singleton);
			addSingleton(apiSingleton);
		}
	}
	
	/**
	 * @return the actionImports
	 */
	public List<APIODataEntity> getActionImports() {
		return Collections.unmodifiableList(actionImports);
	}
	/**
	 * @param actionImports the actionImports to set
	 */
	public void setActionImports(final List<APIODataEntity> actionImports) {
		clearActionImports();
		
		if (null == actionImports) {
			return;
		}

		this.actionImports.addAll(actionImports);
	}
	
	public void addActionImport(final APIODataEntity actionImport) {
		actionImports.add(actionImport);
	}
	
	public void clearActionImports() {
		actionImports.clear();
	}
	
	/**
	 * Serialises action imports for the "actionImports" key, one IData per entry in list order.
	 */
	private IData [] getActionImportData() {
		final int len = null == actionImports ? 0 : actionImports.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [actionImports.size()];
		
		for (int i = 0; i < len; i++) {
			final APIODataEntity actionImport = actionImports.get(i);
			data[i] = actionImport.getIData();
		}
		
		return data;
	}
	
	private void setActionImportData(final Object [] actionImports) {
		clearActionImports();
		
		if (null == actionImports) {
			return;
		}
		
		for (final Object actionImport : actionImports) {
			APIODataEntity apiActionImport = new APIODataEntity();
			apiActionImport.setIData((IData) actionImport);
			addActionImport(apiActionImport);
		}
	}
	
	/**
	 * @return the functionImports
	 */
	public List<APIODataEntity> getFunctionImports() {
		return Collections.unmodifiableList(functionImports);
	}
	/**
	 * @param functionImports the functionImports to set
	 */
	public void setFunctionImports(final List<APIODataEntity> functionImports) {
		clearFunctionImports();
		
		if (null == functionImports) {
			return;
		}
		
		this.functionImports.addAll(functionImports);
	}
	
	public void addFunctionImport(final APIODataEntity functionImport) {
		functionImports.add(functionImport);
	}
	
	public void clearFunctionImports() {
		functionImports.clear();
	}
	
	private IData [] getFunctionImportData() {
		final int len = null == functionImports ? 0 : functionImports.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [functionImports.size()];
		
		for (int i = 0; i < len; i++) {
			final APIODataEntity functionImport = functionImports.get(i);
			data[i] = functionImport.getIData();
		}
		
		return data;
	}
	
	/**
	 * Replaces function imports with entries rebuilt from the array; each element must be an
	 * IData.
	 */
	private void setFunctionImportData(final Object [] functionImports) {
		clearFunctionImports();
		
		if (null == functionImports) {
			return;
		}
		
		for (final Object functionImport : functionImports) {
			APIODataEntity apiFunctionImport = new APIODataEntity();
			apiFunctionImport.setIData((IData) functionImport);
			addFunctionImport(apiFunctionImport);
		}
	}
	
	public List<APIODataType> getEntityTypes() {
		return Collections.unmodifiableList(entityTypes);
	}
	
	/**
	 * Kept private, so outside code can read entity types through getEntityTypes but cannot change
	 * them.
	 */
	private void addEntityType(final APIODataType entityType) {
		entityTypes.add(entityType);
	}
	
	private void clearEntityTypes() {
		entityTypes.clear();
	}
	
	private IData [] getEntityTypeData() {
		final int len = null == entityTypes ? 0 : entityTypes.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [entityTypes.size()];
		
		for (int i = 0; i < len; i++) {
			final APIODataType entityType = entityTypes.get(i);
			data[i] = entityType.getIData();
		}
		
		return data;
	}
	
	/**
	 * Rebuilds entity types from serialised data; extractODataDetailsFromResponse instead appends
	 * parsed types directly to the list.
	 */
	private void setEntityTypeData(final Object [] entityTypes) {
		clearEntityTypes();
		
		if (null == entityTypes) {
			return;
		}
		
		for (final Object entityType : entityTypes) {
			final APIODataType apiEntityType = new APIODataType();
			apiEntityType.setIData((IData)entityType);
			addEntityType(apiEntityType);
		}
	}
	
	
	public List<APIODataType> getActions() {
		return Collections.unmodifiableList(actions);
	}
	
	private void addAction(final APIODataType action) {
		actions.add(action);
	}
	
	private void clearActions() {
		actions.clear();
	}
	
	private IData [] getActionData() {
		final int len = null == actions ? 0 : actions.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [actions.size()];
		
		for (int i = 0; i < len; i++) {
			final APIODataType action = actions.get(i);
			data[i] = action.getIData();
		}
		
		return data;
	}
	
	/**
	 * Actions use APIODataType like entity types and functions, so each element is decoded by
	 * APIODataType.setIData.
	 */
	private void setActionData(final Object [] actions) {
		clearActions();
		
		if (null == actions) {
			return;
		}
		
		for (final Object action : actions) {
			final APIODataType apiAction = new APIODataType();
			apiAction.setIData((IData)action);
			addAction(apiAction);
		}
	}
	
	
	public List<APIODataType> getFunctions() {
		return Collections.unmodifiableList(functions);
	}
	
	private void addFunction(final APIODataType function) {
		functions.add(function);
	}
	
	private void clearFunctions() {
		functions.clear();
	}
	
	private IData [] getFunctionData() {
		final int len = null == functions ? 0 : functions.size();
		
		if (len == 0) {
			return new IData [0];
		}
		
		final IData [] data = new IData [functions.size()];
		
		for (int i = 0; i < len; i++) {
			final APIODataType function = functions.get(i);
			data[i] = function.getIData();
		}
		
		return data;
	}
	
	/**
	 * A null array leaves functions empty because the list is cleared before the check.
	 */
	private void setFunctionData(final Object [] functions) {
		clearFunctions();
		
		if (null == functions) {
			return;
		}
		
		for (final Object function : functions) {
			final APIODataType apiFunction = new APIODataType();
			apiFunction.setIData((IData)function);
			addFunction(apiFunction);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	@Override
	public IData getIData() {
		// Null scalar strings are skipped, so their keys are absent rather than mapped to null,
		// and setIData then leaves those fields untouched on read-back.
		IData idata = IDataFactory.create();
		
		if (null != id) {
			ValuesEmulator.put(idata, "id", id);
		}
		
		if (null != apiName) {
			ValuesEmulator.put(idata, "apiName", apiName);
		}
		
		if (null != apiDescription) {
			ValuesEmulator.put(idata, "apiDescription", apiDescription);
		}
		
		if (null != apiVersion) {
			ValuesEmulator.put(idata, "apiVersion", apiVersion);
		}		
		
		// The primitive is boxed to a Boolean; setIData's cast to boolean unboxes it, so the round
		// trip depends on the stored value staying a Boolean.
		ValuesEmulator.put(idata, "isActive", isActive);
		
		if (null != type) {
			ValuesEmulator.put(idata, "type", type);
		}		
		
		// Boxed to a Long, which is the only type setIData's cast to long accepts; an Integer
		// under this key would throw ClassCastException there.
		ValuesEmulator.put(idata, "systemVersion", systemVersion);
		
		if (null != odataVersion) {
			ValuesEmulator.put(idata, "odataVersion", odataVersion);
		}
		
		if (null != maturityState) {
			ValuesEmulator.put(idata, "maturityState", maturityState);
		}		
		
		if (null != creationDate) {
			ValuesEmulator.put(idata, "creationDate", creationDate);
		}
		
		if (null != lastModified) {
			ValuesEmulator.put(idata, "lastModified", lastModified);
		}
		
		// The key is spelled "gatewayEndPoints" with a capital P, and setIData reads the same
		// spelling; changing one side alone loses the endpoints.
		if (null != gatewayEndpoints) {
			ValuesEmulator.put(idata, "gatewayEndPoints", getGatewayEndpoints());
		}
		
		if (null != technicalInfo) {
			ValuesEmulator.put(idata, "technicalInfo", technicalInfo.getIData());
		}
		
		if (null != resources) {
			ValuesEmulator.put(idata, "restResources", getResourceData());
		}
		
		if (null != specifications) {
			ValuesEmulator.put(idata, "specifications", getSpecificationData());
		}
		
		if (null != operations) {
			// The operations go under "operationsInfo", the same key
			// extractOperationsAndRestInformationFromResponse reads, so both readers expect the
			// same outer key.
			ValuesEmulator.put(idata, "operationsInfo", getOperationData());
		}
		
		// Policies are written only when non-empty, unlike the other lists, which are always
		// written even when empty; on read-back a missing key leaves whatever policies the target
		// already holds.
		if (!policies.isEmpty()) {
			ValuesEmulator.put(idata, "policies", getPolicies());
		}
		
		if (null != accessPolicy) {
			ValuesEmulator.put(idata, "accessPolicy", accessPolicy.getIData());
		}		
		
		// The OData lists are written even for a REST API, as empty arrays, because the lists are
		// never null.
		if (null != entitySets) {
			ValuesEmulator.put(idata, "entitySets", getEntitySetData());
		}
		
		if (null != singletons) {
			ValuesEmulator.put(idata, "singletons", getSingletonData());
		}
		
		if (null != actionImports) {
			ValuesEmulator.put(idata, "actionImports", getActionImportData());
		}
		
		if (null != functionImports) {
			ValuesEmulator.put(idata, "functionImports", getFunctionImportData());
		}
		
		if (null != entityTypes) {
			ValuesEmulator.put(idata, "entityTypes", getEntityTypeData());
		}
		
		if (null != actions) {
			ValuesEmulator.put(idata, "actions", getActionData());
		}
		
		if (null != functions) {
			ValuesEmulator.put(idata, "functions", getFunctionData());
		}
		
		return idata;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	@Override
	public void setIData(final IData data) {
		// Each key is checked separately and a missing key leaves its field as it was, so calling
		// this on a populated object merges rather than resets, except that present list keys
		// replace their lists entirely.
		IDataCursor cursor = data.getCursor();
		
		if(cursor.first("id")) {
			setId((String) cursor.getValue());
		}
			
		if(cursor.first("apiName")) {
			setApiName((String) cursor.getValue());
		}
			
		if(cursor.first("apiDescription")) {
			setApiDescription((String) cursor.getValue());
		}
			
		if(cursor.first("apiVersion")) {
			setApiVersion((String) cursor.getValue());
		}
			
		if(cursor.first("isActive")) {
			// The stored value must be a Boolean; a null under this key would throw
			// NullPointerException when unboxed, and a String would throw ClassCastException.
			setActive((boolean) cursor.getValue());
		}
			
		if(cursor.first("type")) {
			setType((String) cursor.getValue());
		}
			
		if(cursor.first("systemVersion")) {
			// Requires a Long value, which getIData produces by boxing the long field.
			setSystemVersion((long) cursor.getValue());
		}
			
		if(cursor.first("odataVersion")) {
			setOdataVersion((String) cursor.getValue());
		}
			
		if(cursor.first("maturityState")) {
			setMaturityState((String) cursor.getValue());
		}
			
		if(cursor.first("creationDate")) {
			setCreationDate((String) cursor.getValue());
		}
			
		if(cursor.first("lastModified")) {
			setLastModified((String) cursor.getValue());
		}
			
		if(cursor.first("gatewayEndPoints")) {
			// Uses the array setter, not setGatewayEndpointList, because the stored value is a
			// String array exposed as Object[].
			setGatewayEndpoints((Object []) cursor.getValue());
		}
			
		if(cursor.first("technicalInfo")) {
			// The IData overload is chosen by the cast, so the nested map is decoded into a new
			// APITechnicalInformation.
			setTechnicalInformation((IData) cursor.getValue());
		}
			
		if(cursor.first("restResources")) {
			setResourceData((Object [])cursor.getValue());
		}
			
		if(cursor.first("specifications")) {
			setSpecificationData((Object [])cursor.getValue());
		}	
		
		if(cursor.first("operationsInfo")) {
			setOperationData((Object [])cursor.getValue());
		}
			
		if(cursor.first("policies")) {
			// When getIData omitted this key because the list was empty, this branch is skipped
			// and the existing policies remain.
			setPolicies((Object [])cursor.getValue());
		}
			
		if(cursor.first("accessPolicy")) {
			setAccessPolicy((IData) cursor.getValue());
		}
			
		if(cursor.first("entitySets")) {
			setEntitySetData((Object []) cursor.getValue());
		}
			
		if(cursor.first("singletons")) {
			setSingletonData((Object [])cursor.getValue());
		}
			
		if(cursor.first("actionImports")) {
			setActionImportData((Object [])cursor.getValue());
		}
			
		if(cursor.first("functionImports")) {
			setFunctionImportData((Object [])cursor.getValue());
		}
			
		if(cursor.first("entityTypes")) {
			setEntityTypeData((Object [])cursor.getValue());
		}
		
		if(cursor.first("actions")) {
			setActionData((Object [])cursor.getValue());
		}
			
		if(cursor.first("functions")) {
			setFunctionData((Object [])cursor.getValue());
		}
		
		// The cursor is released only after every key has been read, since all lookups share it
		// and first() restarts from the beginning each time.
		cursor.destroy();
	}
	
	/**
	 * @param responseData
	 */
	public void extractRestDetailsFromResponse(final IData responseData) {
		
		// A null response changes nothing; otherwise results are appended to resources and
		// technicalInfo is replaced.
		if (null == responseData) {
			return;
		}
		
		IDataCursor cursor = responseData.getCursor();
		IData componentsData;
		IDataCursor compCursor;
		
		//check for schemas in operation response
		if (cursor.first("components")) {			
			componentsData = (IData)cursor.getValue();
			
			compCursor = componentsData.getCursor();
			
			// If "components" exists but has no "schemas", technicalInfo keeps its earlier value
			// and "definitions" is not examined, because of the else-if.
			if (compCursor.first("schemas")) {
				technicalInfo = new APITechnicalInformation();
				technicalInfo.extractTechnicalInfoFromResponse((IData)compCursor.getValue());
			}
			
		} else if (cursor.first("definitions")) { //check for definitions in
			//swagger resources response			
			technicalInfo = new APITechnicalInformation();
			technicalInfo.extractTechnicalInfoFromResponse((IData)cursor.getValue());
		}
		
		// "paths" is read whichever schema layout matched, since the cursor's first() searches
		// from the start each time.
		if (cursor.first("paths")) {			
			IData resourcesData = (IData)cursor.getValue();			
			IDataCursor resCursor = resourcesData.getCursor();
			
			// Every key of the paths map becomes one resource, in the map's iteration order.
			while (resCursor.next()) {			
				
				final APIRestResource restResource = new APIRestResource();				
				// The path key doubles as the resource name, so a "paths" map with keys "/pets"
				// and "/pets/{id}" yields two resources named and pathed "/pets" and "/pets/{id}".
				restResource.setPath(resCursor.getKey());
				restResource.setName(resCursor.getKey());
				restResource.extractRestResourceFromResponse((IData) resCursor.getValue());
				
				// Resources are appended without clearing, so calling this twice on one object
				// lists every path twice.
				addResource(restResource);
			}
			
			resCursor.destroy();
		}
		
		cursor.destroy();
	}
	
	/**
	 * @param responseData
	 */
	public void extractOperationsAndRestInformationFromResponse(final IData responseData) {
		if (null == responseData) {
			return;
		}
		
		final IDataCursor cursor = responseData.getCursor();
		
		// Without an "operationsInfo" entry nothing is added; its value must be an array whose
		// elements are IData maps.
		if(!cursor.first("operationsInfo")) {
			return;
		}
		
		final Object [] apiOperations = (Object [])cursor.getValue();
		
		for (final Object apiOperation : apiOperations) {
			
			// The operation is parsed from the whole operation map and appended after any
			// operations already held.
			final APIOperation operation = new APIOperation();			
			operation.extractOperationfromResponse((IData)apiOperation);			
			addOperation(operation);
			
			// One resource is added per operation even when "restEnabledPath" is absent, so
			// operations and resources appended here grow in step: the n-th new resource belongs
			// to the n-th new operation.
			final APIRestResource resource = new APIRestResource();
			final IDataCursor operationCursor = ((IData)apiOperation).getCursor();
			
			if (operationCursor.first("isRESTInvokeEnabled")) {
				// The value must be a Boolean for the unboxing cast; when the key is missing the
				// resource keeps its default.
				resource.setRESTInvokeEnabled((boolean)operationCursor.getValue());
			}
			
			if (operationCursor.first("restEnabledPath")) {				
				// The nested "restEnabledPath" map is parsed the same way as an entry of a "paths"
				// map.
				final IData resourceIData = (IData) operationCursor.getValue();				
				resource.extractRestResourceFromResponse(resourceIData);
			}
			operationCursor.destroy();
			addResource(resource);
		}
		
		cursor.destroy();
	}
	
	/**
	 * @param responseData
	 */
	public void extractODataDetailsFromResponse(final IData responseData) {		
		if (null == responseData) {
			return;
		}
		
		final IDataCursor cursor = responseData.getCursor();		
		
		// OData version is overwritten only when present; other fields are left alone.
		if (cursor.first("odataVersion")) {
			setOdataVersion((String) cursor.getValue());
		}
		
		// Unlike setIData, the OData collections here are maps keyed by name, not arrays, so they
		// are parsed with extractAPIODataTypes and extractAPIODataEntities.
		if (cursor.first("entityTypes")) {		
			final IData entityTypesData = (IData)cursor.getValue();			
			final List<APIODataType> list = extractAPIODataTypes(entityTypesData);			
			// Appended rather than replaced, so repeating the call duplicates entity types;
			// clearing first needs the private clear methods.
			entityTypes.addAll(list);
		}
			
		if (cursor.first("actions")) {		
			final IData actionsData = (IData)cursor.getValue();
			final List<APIODataType> list = extractAPIODataTypes(actionsData);			
			actions.addAll(list);
		}
			
		if (cursor.first("functions")) {		
			final IData functionsData = (IData)cursor.getValue();			
			final List<APIODataType> list = extractAPIODataTypes(functionsData);			
			functions.addAll(list);
		}
		
		// Entity sets, singletons and the two import kinds share extractAPIODataEntities because
		// all are APIODataEntity.
		if (cursor.first("entitySets")) {		
			final IData entitySetsData = (IData)cursor.getValue();			
			final List<APIODataEntity> list = extractAPIODataEntities(entitySetsData);			
			entitySets.addAll(list);
		}
			
		if(cursor.first("singletons")) {
			final IData singletonsData = (IData)cursor.getValue();			
			final List<APIODataEntity> list = extractAPIODataEntities(singletonsData);			
			singletons.addAll(list);
		}
			
		if(cursor.first("actionImports")) {
			final IData actionImportsData = (IData)cursor.getValue();			
			final List<APIODataEntity> list = extractAPIODataEntities(actionImportsData);			
			actionImports.addAll(list);
		}
			
		if(cursor.first("functionImports")) {
			final IData functionImportsData = (IData)cursor.getValue();			
			final List<APIODataEntity> list = extractAPIODataEntities(functionImportsData);			
			functionImports.addAll(list);
		}
		
		cursor.destroy();
		
	}
	
	/**
	 * Walks every key of the map once; each value must be an IData map describing one type, and
	 * the result keeps the map's iteration order.
	 */
	private List<APIODataType> extractAPIODataTypes(final IData data) {	
		final List<APIODataType> list = new ArrayList<APIODataType>();
		
		final IDataCursor cursor = data.getCursor();
		
		while (cursor.next()) {			
			final APIODataType type = new APIODataType();			
			// The map key becomes the type's name, so an entry "Product" yields an APIODataType
			// named "Product" whose details come from the nested map.
			type.setName(cursor.getKey());
			type.extractTypeDetailsFromReponse((IData)cursor.getValue());			
			list.add(type);
		}
		
		cursor.destroy();
		
		return list;
	}
	
	
	/**
	 * Same walk as extractAPIODataTypes but builds APIODataEntity objects; an empty map gives an
	 * empty list, and a null map throws NullPointerException at getCursor.
	 */
	private List<APIODataEntity> extractAPIODataEntities(final IData data) {	
		final List<APIODataEntity> list = new ArrayList<APIODataEntity>();
		
		final IDataCursor cursor = data.getCursor();
		
		while (cursor.next()) {			
			final APIODataEntity entity = new APIODataEntity();			
			// Names come from the keys, so two entities can only share a name if the source map
			// itself repeats a key.
			entity.setName(cursor.getKey());
			entity.extractEntityDetailsFromReponse((IData)cursor.getValue());			
			list.add(entity);
		}
		
		cursor.destroy();
		
		return list;
	}
}

/*
 * Implements LookupStoreDataHolder by delegating each method to a DefaultLookupStoreDataHolder
 * kept in an ICTenantStageDataHolder instead of a field of its own. The stored holder is fetched
 * again on each call and never cached here, so setEdiIDTypes and the getters act on whatever
 * holder tenantStageHolder yields at that moment.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.doc.EditableDocAttribute;
import com.wm.app.tn.util.ic.ICTenantStageDataHolder;

import java.util.Hashtable;
import java.util.List;

class ICLookupStoreDataHolder implements LookupStoreDataHolder {

    private final ICTenantStageDataHolder<LookupStoreDataHolder> tenantStageHolder = new ICTenantStageDataHolder<LookupStoreDataHolder>();

    /**
     * Seeds tenantStageHolder with an empty DefaultLookupStoreDataHolder at construction.
     */
    public ICLookupStoreDataHolder() {
        tenantStageHolder.putIfAbsent(new DefaultLookupStoreDataHolder());
    }

    /**
     * Returns the stored holder when isICDataExist reports one; otherwise stores a fresh empty
     * DefaultLookupStoreDataHolder and returns what putIfAbsent gives back, so a caller can
     * receive empty tables in that case.
     */
    private LookupStoreDataHolder getICLookupStoreDataHolder() {
        if (tenantStageHolder.isICDataExist()) {
            return tenantStageHolder.get();
        } else {
            return tenantStageHolder.putIfAbsent(new DefaultLookupStoreDataHolder());
        }
    }

    /**
     * Clears the six tables of the current holder; the EDI ID type list and editable attributes
     * are left as they are, as in the default holder.
     */
    @Override
    public void forceRefresh() {
        getICLookupStoreDataHolder().forceRefresh();
    }

    @Override
    public Hashtable getContactTypes() {
        return getICLookupStoreDataHolder().getContactTypes();
    }

    @Override
    public Hashtable getBinaryTypes() {
        return getICLookupStoreDataHolder().getBinaryTypes();
    }

    @Override
    public Hashtable getIdTypes() {
        return getICLookupStoreDataHolder().getIdTypes();
    }

    @Override
    public Hashtable getIdTypeDesc() {
        return getICLookupStoreDataHolder().getIdTypeDesc();
    }

    @Override
    public Hashtable getGroups() {
        return getICLookupStoreDataHolder().getGroups();
    }

    @Override
    public Hashtable getProfileGroups() {
        return getICLookupStoreDataHolder().getProfileGroups();
    }

    @Override
    public List<String> getEdiIDTypes() {
        return getICLookupStoreDataHolder().getEdiIDTypes();
    }

    @Override
    public void setEdiIDTypes(List<String> _ediIDTypes) {
        getICLookupStoreDataHolder().setEdiIDTypes(_ediIDTypes);
    }

    @Override
    public Hashtable<String, EditableDocAttribute> getEditableAttributes() {
        return getICLookupStoreDataHolder().getEditableAttributes();
    }
}

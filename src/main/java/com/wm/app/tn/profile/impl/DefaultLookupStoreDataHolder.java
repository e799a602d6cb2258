/*
 * In-memory store for profile lookup data: six raw Hashtables, a settable list of EDI ID types and
 * a typed table of editable attributes. Each getter hands out the live table rather than a copy,
 * so callers fill and read it in place. Hashtable methods are synchronized one call at a time; a
 * sequence of calls on one table is not atomic.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.doc.EditableDocAttribute;

import java.util.Hashtable;
import java.util.List;

class DefaultLookupStoreDataHolder implements LookupStoreDataHolder {

    private final Hashtable contactTypes = new Hashtable();
    private final Hashtable binaryTypes = new Hashtable();
    private final Hashtable idTypes = new Hashtable();
    private final Hashtable idTypeDesc = new Hashtable();
    private final Hashtable groups = new Hashtable();
    private final Hashtable profileGroups = new Hashtable();
    /**
     * Stays null until setEdiIDTypes is called, so getEdiIDTypes returns null before then.
     */
    private List<String> ediIDTypes = null;
    private final Hashtable<String, EditableDocAttribute> editableAttributes = new Hashtable<String, EditableDocAttribute>();

    /**
     * Clears only the six raw tables; ediIDTypes and editableAttributes keep their contents across
     * a refresh.
     */
    @Override
    public void forceRefresh() {
        contactTypes.clear();
        binaryTypes.clear();
        idTypes.clear();
        idTypeDesc.clear();
        groups.clear();
        profileGroups.clear();
    }

    /**
     * Returns the field itself, so entries a caller adds or removes are seen by every later
     * caller.
     */
    @Override
    public Hashtable getContactTypes() {
        return contactTypes;
    }

    @Override
    public Hashtable getBinaryTypes() {
        return binaryTypes;
    }

    @Override
    public Hashtable getIdTypes() {
        return idTypes;
    }

    @Override
    public Hashtable getIdTypeDesc() {
        return idTypeDesc;
    }

    @Override
    public Hashtable getGroups() {
        return groups;
    }

    @Override
    public Hashtable getProfileGroups() {
        return profileGroups;
    }

    @Override
    public List<String> getEdiIDTypes() {
        return ediIDTypes;
    }

    @Override
    public void setEdiIDTypes(List<String> ediIDTypes) {
        this.ediIDTypes = ediIDTypes;
    }

    @Override
    public Hashtable<String, EditableDocAttribute> getEditableAttributes() {
        return editableAttributes;
    }
}

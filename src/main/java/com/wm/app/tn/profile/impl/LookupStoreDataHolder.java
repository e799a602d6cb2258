/*
 * Contract for the profile lookup store: six raw Hashtables, a list of EDI ID types with its
 * setter, and a typed table of editable attributes.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.doc.EditableDocAttribute;

import java.util.Hashtable;
import java.util.List;

public interface LookupStoreDataHolder {

    void forceRefresh();

    Hashtable getContactTypes();

    Hashtable getBinaryTypes();

    Hashtable getIdTypes();

    Hashtable getIdTypeDesc();

    Hashtable getGroups();

    Hashtable getProfileGroups();

    List<String> getEdiIDTypes();

    void setEdiIDTypes(List<String> ediIDTypes);

    Hashtable<String, EditableDocAttribute> getEditableAttributes();
}

/*
 * Decides whether an attribute name may be emitted. Names in the built-in set are accepted at
 * once. Any other name goes to a filter class named by the system property
 * tn.eda.events.emittableDocumentAttributeNameFilter, which is loaded and instantiated on every
 * call. An unset or empty property, an unknown class, or an access or cast error yields false, the
 * last two after an error is logged.
 */
package com.zallador.app.tn.policies.eda;

import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.err.SystemLog2;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class EmittableAttributeNameFilter implements IInvoker<Boolean, String> {

    final Set<String> systemEmittableAttributes = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("Late FA");
        }
    });

    @Override
    public final Boolean invoke(String attrname) throws Exception {
        // system predefined emittable attributes.
        if (systemEmittableAttributes.contains(attrname))
            return Boolean.TRUE;

        IInvoker<Boolean,String> filter = null;
        String className = System.getProperty("tn.eda.events.emittableDocumentAttributeNameFilter");
        try {
            if (className != null && !className.isEmpty()) {
                // The named class needs a no-argument constructor it can reach and must implement
                // IInvoker; otherwise the cast fails and is logged as 24011.
                filter = (IInvoker<Boolean,String>) Class.forName(className).newInstance();
                return filter.invoke(attrname);
            } else
                return Boolean.FALSE;
        } catch (ClassNotFoundException cnf) {
            SystemLog2.logError(2, 24010, className);
        } catch (IllegalAccessException | ClassCastException | InvocationTargetException oe) {
            SystemLog2.logError(2, 24011, oe.getLocalizedMessage());
        }
        return Boolean.FALSE;
    }

}

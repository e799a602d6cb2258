/*
 * Gives Ehcache search the name of a BizDocType stored in the cache, so entries can be queried by
 * type name. Entries keyed $errors or $classErrs, and any value that is not a BizDocType, yield
 * null, meaning the entry has no value for this attribute.
 */
package com.wm.app.tn.cache.attributeExtractors;

import com.wm.app.tn.doc.BizDocType;

import net.sf.ehcache.Element;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.search.attribute.AttributeExtractorException;

/**
 * Extracts the search attribute from a BizDocType
 */
public final class BizDocTypeCacheSearchAttributeExtractor implements AttributeExtractor
{
   @Override
   public Object attributeFor(Element element, String name) throws AttributeExtractorException
   {
      // skip the $errors and $classErrs entries
      String key = (String) element.getObjectKey();
      if("$errors".equals(key) || "$classErrs".equals(key))
      {
         return null;
      }
      Object value = element.getObjectValue();
      if(null!=value && (value instanceof BizDocType))
      {
         return ((BizDocType) element.getObjectValue()).getName();
      }
      else
      {
         return null;
      }
   }
}

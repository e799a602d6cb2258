// Stand-in for webMethods Deployer's com.webmethods.deployer.common.acdl.AcdlManager: reads ACDL
// documents (<asset_composite name=".."> holding <asset name=".." displayName="..">, each with an
// <implementation.generic type=".."/> and <property name=".." isSecure=".."><value>..</value></property>).
package com.webmethods.deployer.common.acdl;

import com.webmethods.deployer.common.cipher.CipherUtil;

import java.io.InputStream;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

public class AcdlManager {

	/** Parses an ACDL document; secure property values are decrypted with CipherUtil. */
	public AcdlCompositeAsset loadFromInputStream(InputStream in) throws Exception {
		Element root = new SAXBuilder().build(in).getRootElement();
		Namespace ns = Namespace.getNamespace(AcdlConstants.ACDL_NS);
		if (!AcdlConstants.COMPOSITE_TAG.equals(root.getName()))
			throw new IllegalArgumentException("Not an ACDL document: root element is " + root.getName());
		AcdlCompositeAsset composite = new AcdlCompositeAsset(root.getAttributeValue("name"));
		for (Iterator<?> it = root.getDescendants(new ElementFilter(AcdlConstants.ASSET_TAG, ns)); it.hasNext();) {
			Element e = (Element) it.next();
			AcdlAsset asset = new AcdlAsset(e.getAttributeValue("name"));
			for (Object o : e.getChildren(AcdlConstants.PROPERTY_TAG, ns)) {
				Element p = (Element) o;
				Element v = p.getChild(AcdlConstants.VALUE_TAG, ns);
				String value = v == null ? p.getText() : v.getText();
				if ("true".equals(p.getAttributeValue(AcdlConstants.IS_SECURE_ATTR)))
					value = CipherUtil.decrypt(value);
				asset.getProperties().put(p.getAttributeValue("name"), value);
			}
			composite.getAssets().add(asset);
		}
		return composite;
	}
}

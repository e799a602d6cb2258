/*
 * Holds one component's id, display name, type and lists of property and reference configs, and
 * converts it to and from an XML asset element in the namespace it is given, using JDOM. The add
 * methods skip entries already present, so lists built through them hold no two equal entries.
 * getXML writes the id as the name attribute, the name as displayName, an implementation.generic
 * child carrying the type, then each property and reference in list order, and fromXML reads that
 * same shape back. Equality compares the id and both lists as sets, ignoring order and the display
 * name.
 */
package com.wm.app.tn.acdl;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class TNComponentConfig {

	private static final long serialVersionUID = 1L;
	private String type;
	private String name;
	private String id;

	/**
	 * Both lists keep insertion order, which is the order of the child elements that getXML
	 * writes.
	 */
	private List<PropertyConfig> properties = new ArrayList<PropertyConfig>();
	private List<ReferenceConfig> references = new ArrayList<ReferenceConfig>();

	public TNComponentConfig(String type, String id) {
		this.id = id;
		this.type = type;
	}

	public TNComponentConfig(String type, String id, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	public TNComponentConfig(Element elem) {
		fromXML(elem);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void addProperty(String propName, String value) {
		addProperty(new PropertyConfig(propName, value));
	}

	public void addProperty(PropertyConfig propertyConfig) {
		// contains relies on PropertyConfig.equals, so a property equal to one already held is
		// silently dropped.
		if (!properties.contains(propertyConfig)) {
			properties.add(propertyConfig);
		}
	}

	protected void removeProperty(PropertyConfig propertyConfig) {
		properties.remove(propertyConfig);
	}

	public void addReference(ReferenceConfig referenceConfig) {
		if (!references.contains(referenceConfig)) {
			references.add(referenceConfig);
		}
	}

	protected void removeReference(ReferenceConfig referenceConfig) {
		references.remove(referenceConfig);
	}
	
	@Override
	public int hashCode() {
		// Hashes only the id, which stays consistent with equals because equal configs must share
		// an id.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TNComponentConfig) {
			TNComponentConfig otherConfig = (TNComponentConfig) obj;
			if (!this.id.equals(otherConfig.id)) {
				return false;
			}

			// Checking containment both ways treats the lists as sets: [a,b] equals [b,a], and
			// [a,a] equals [a], since each side contains every element of the other.
			if (!otherConfig.properties.containsAll(this.properties)) {
				return false;
			}

			if (!this.properties.containsAll(otherConfig.properties)) {
				return false;
			}

			if (!otherConfig.references.containsAll(this.references)) {
				return false;
			}

			if (!this.references.containsAll(otherConfig.references)) {
				return false;
			}

		} else
			return false;
		return true;
	}

	public Element getXML(Namespace acdlNS) {
		Element comp = new Element("asset", acdlNS);
		comp.setAttribute("name", getId());
		// displayName is left out when no name is set, so fromXML then reads a null name.
		if (getName() != null)
			comp.setAttribute("displayName", getName());
		comp.addContent(getImplementation(acdlNS));

		if (properties != null && !properties.isEmpty()) {
			for (PropertyConfig property : properties) {
				comp.addContent(property.getXML(acdlNS));
			}
		}

		if (references != null && !references.isEmpty()) {
			for (ReferenceConfig reference : references) {
				// A reference may produce no element; a null result is skipped instead of being
				// added as content.
				Element ref = reference.getXML(acdlNS);
				if (ref != null)
					comp.addContent(ref);

			}
		}
		return comp;
	}

	public static List<TNComponentConfig> createComponents(IData data) {

		return null;
	}

	public void fromXML(Element element) {
		// Entries read below are appended to the current lists without the duplicate check that
		// addProperty and addReference apply.
		this.id = element.getAttributeValue("name");
		this.name = element.getAttributeValue("displayName");

		// Only children in this fixed namespace are matched; elements in any other namespace are
		// ignored.
		List<Element> propertiesElem = element
				.getChildren("property",
						Namespace
								.getNamespace("http://namespaces.zallador.com/acdl/1.0"));
		for (Element propetyElem : propertiesElem) {
			this.properties.add(new PropertyConfig(propetyElem));
		}

		List<Element> impl = element
				.getChildren(
						"implementation.generic",
						Namespace
								.getNamespace("http://namespaces.zallador.com/acdl/1.0"));
		// Only the first implementation.generic child sets the type; without one, type keeps its
		// prior value, which is null for an object built from an Element.
		if (impl != null && !impl.isEmpty() && impl.get(0) != null)
			this.type = impl.get(0).getAttributeValue("type");

		List<Element> referencesElem = element
				.getChildren("dependsOn",
						Namespace
								.getNamespace("http://namespaces.zallador.com/acdl/1.0"));
		for (Element referenceElem : referencesElem) {
			this.references.add(new ReferenceConfig(referenceElem));
		}

	}

	private Element getImplementation(Namespace acdlNS) {
		Element impl = new Element("implementation.generic", acdlNS);
		impl.setAttribute("type", getType());
		return impl;
	}

}

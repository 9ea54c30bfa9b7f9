/*
 * Reads an XML resource from the app's resources and collects every start tag with a given name,
 * with all its attributes, as XmlTag objects.
 */
package ch.brivato.android.core.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SimpleXmlParser implements Resource {

	private int resourceId;
	private Context context;

	public SimpleXmlParser(int resourceId, Context context) {
		this.context = context;
		this.resourceId = resourceId;
	}

	@Override
	public int getResourceId() {
		return this.resourceId;
	}

	/**
	 * Each call opens a fresh parser for the stored resource id and walks all pull events to the
	 * end. Only START_TAG events whose name equals tagName produce an entry, at any nesting depth.
	 * Any failure is logged and rethrown as a RuntimeException, and the parser is closed in every
	 * case. tagName must not be null, since equals is called on it.
	 */
	public Collection<XmlTag> parse(String tagName) {
		Collection<XmlTag> tags = new ArrayList<>();

		XmlResourceParser parser = this.context.getResources().getXml(this.resourceId);

		try {

			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String name = parser.getName();
				if (tagName.equals(name)) {

					switch (eventType) {
						case XmlPullParser.START_TAG:

							XmlTag entry = new XmlTag(tagName);

							AttributeSet attributeSet = Xml.asAttributeSet(parser);
							for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
								entry.attributes.put(attributeSet.getAttributeName(i), attributeSet.getAttributeValue(i));
							}
							tags.add(entry);
							Log.d(this.getClass().getName(), "Created tag: " + entry);
							break;
					}
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Error while parsing config", e);

			throw new RuntimeException(e);
		} finally {
			parser.close();
		}

		return tags;

	}

	/**
	 * One matched element, holding its name and its attribute values keyed by attribute name; as a
	 * non-static inner class, each instance keeps a reference to the parser that created it.
	 */
	public class XmlTag {

		String name;
		Map<String, String> attributes;

		public XmlTag(String name) {
			this.name = name;
			this.attributes = new HashMap<>();
		}

		public String getName() {
			return this.name;
		}

		/**
		 * Returns null for an attribute the element did not have.
		 */
		public String getAttribute(String name) {
			return this.attributes.get(name);
		}

		@Override
		public String toString() {
			return this.name + ": " + this.attributes;
		}
	}
}

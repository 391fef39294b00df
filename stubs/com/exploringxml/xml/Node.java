/*
 * Stand-in for the com.exploringxml XML library, which no registry serves:
 * an element with its attributes and child elements, read with kxml2.
 */
package com.exploringxml.xml;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class Node
{
	public String name;
	public Hashtable attrs = new Hashtable();
	public Vector children = new Vector();

	public static Node parse(InputStream in) throws Exception
	{
		XmlPullParser p = new KXmlParser();
		p.setInput(in, null);
		p.nextTag();
		return read(p);
	}

	static Node read(XmlPullParser p) throws Exception
	{
		Node n = new Node();
		n.name = p.getName();
		for (int i = 0; i < p.getAttributeCount(); i++)
			n.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
		while (p.nextTag() == XmlPullParser.START_TAG)
			n.children.addElement(read(p));
		return n;
	}
}

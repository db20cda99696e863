/*
 * Writes an Account as XStream child nodes: title, type, typeid, icon, group, creation and
 * modification times, shownotes, notes, and a fields node holding one field element for each
 * non-empty entry in the account's vault map. Text values and field names pass through Commons
 * Lang HTML escaping. The icon, the two times and the boolean flag are written as they are.
 * Reading does not parse the stream: unmarshal returns a new empty Account.
 */
package com.dorlavel.lockcrypt;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.text.SimpleDateFormat;
import java.util.Iterator;

final class EntryConverter implements Converter {

	EntryConverter(final External exporter) {
	}

	/**
	 * Only the Account class itself matches, because equals is used rather than isAssignableFrom,
	 * so subclasses are not claimed.
	 */
	public final boolean canConvert(Class type) {

		return type.equals(Account.class);

	}

	public final void marshal(Object source,
			HierarchicalStreamWriter writer, MarshallingContext context) {

		Account item = (Account) source;

		writer.startNode("title");
		writer.setValue(org.apache.commons.lang.StringEscapeUtils
				.escapeHtml(item.getName()));
		writer.endNode();
		
		writer.startNode("type");
		writer.setValue(org.apache.commons.lang.StringEscapeUtils
				.escapeHtml(item.getType()));
		writer.endNode();

		writer.startNode("typeid");
		writer.setValue(org.apache.commons.lang.StringEscapeUtils
				.escapeHtml(item.getTypeId()));
		writer.endNode();

		writer.startNode("icon");
		// The icon is the one string node written without HTML escaping.
		writer.setValue(item.getIcon());
		writer.endNode();

		writer.startNode("group");
		writer.setValue(org.apache.commons.lang.StringEscapeUtils
				.escapeHtml(item.getGroup()));
		writer.endNode();

		// date/time conversion for human friendliness
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Pattern letters 'dd' and 'MM' write the day and the month with two digits each, as
		// ISO 8601 asks.
		writer.startNode("creationtime");
		// The timestamp carries no zone offset. It is formatted in the JVM's default time zone, so
		// reading it elsewhere assumes the same zone.
		writer.setValue(date.format(item.getCreated()));
		writer.endNode();

		writer.startNode("lastmodtime");
		writer.setValue(date.format(item.getModified()));
		writer.endNode();
		
		writer.startNode("shownotes");
		// Written as the literal text true or false.
		writer.setValue(Boolean.toString(item.isShowNotes()));
		writer.endNode();
		
		writer.startNode("notes");
		writer.setValue(org.apache.commons.lang.StringEscapeUtils.escapeHtml(item.getNotes()));
		writer.endNode();

		// only non-empty fields are written
		writer.startNode("fields");
		AccountType vault = item.getVault();
		// Fields are written in the key order of the fields map. Every value must be non-null for
		// isEmpty.
		for (Iterator<String> it = vault.fields.keySet().iterator(); it
				.hasNext();) {
			String key = it.next();
			String value = (String) vault.fields.get(key);
			// An empty value writes no field element at all, so an empty field and a missing field
			// look the same in the output.
			if (!value.isEmpty()) {
				writer.startNode("field");
				writer.addAttribute("name",
						org.apache.commons.lang.StringEscapeUtils
								.escapeHtml(key));
				writer
						.setValue(org.apache.commons.lang.StringEscapeUtils
								.escapeHtml(value));
				writer.endNode();
			}
		}
		writer.endNode();

	}

	public final Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {

		// The reader is never consulted, so the returned Account has only whatever defaults its
		// no-argument constructor sets.
		return new Account();

	}

}

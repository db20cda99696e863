/*
 * XStream converter that writes an AccountType as the child elements title, shownotes and id, plus
 * one field element per field name. It accepts only the exact AccountType class. unmarshal ignores
 * the reader and returns a new empty Account.
 */
package com.dorlavel.lockcrypt;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.apache.commons.lang.StringEscapeUtils;

final class TypeConverter implements Converter {

	TypeConverter(External manager) {

	}

	public final boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// equals rather than isAssignableFrom, so subclasses of AccountType are not handled here.
		return type.equals(AccountType.class);
	}

	public final void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		AccountType type = (AccountType) source;
		writer.startNode("title");
		// Text values are HTML-escaped, so "A&B" is written as "A&amp;B" and readers must unescape
		// it.
		writer.setValue(StringEscapeUtils.escapeHtml(type.getName()));
		writer.endNode();
		writer.startNode("shownotes");
		// Written as true or false, without escaping.
		writer.setValue(Boolean.toString(type.showNotes));
		writer.endNode();
		writer.startNode("id");
		writer.setValue(StringEscapeUtils.escapeHtml(type.getId()));
		writer.endNode();
		// Field elements are written in the order of fieldNames.
		for (String fieldName : type.fieldNames) {
			writer.startNode("field");
			writer.setValue(StringEscapeUtils.escapeHtml(fieldName));
			writer.endNode();
		}
	}

	public final Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		return new Account();
	}
}

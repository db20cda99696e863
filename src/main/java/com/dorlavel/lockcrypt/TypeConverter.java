package com.dorlavel.lockcrypt;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes an AccountType as child nodes: title, shownotes, id, then one field node per entry, in
 * that order.
 */
final class TypeConverter implements Converter {

	TypeConverter(External manager) {

	}

	public final boolean canConvert(@SuppressWarnings("rawtypes") Class class1) {
		// Exact class match only, so subclasses of AccountType are not handled.
		return class1.equals(AccountType.class);
	}

	public final void marshal(Object obj, HierarchicalStreamWriter hierarchicalstreamwriter,
			MarshallingContext marshallingcontext) {
		AccountType type = (AccountType) obj;
		hierarchicalstreamwriter.startNode("title");
		// Text values are HTML-escaped, so "A&B" is written as "A&amp;B" and readers must unescape
		// it.
		hierarchicalstreamwriter.setValue(StringEscapeUtils.escapeHtml(type.getName()));
		hierarchicalstreamwriter.endNode();
		hierarchicalstreamwriter.startNode("shownotes");
		hierarchicalstreamwriter.setValue(Boolean.toString(type.showNotes));
		hierarchicalstreamwriter.endNode();
		hierarchicalstreamwriter.startNode("id");
		hierarchicalstreamwriter.setValue(StringEscapeUtils.escapeHtml(type.getId()));
		hierarchicalstreamwriter.endNode();
		// fields must not be null; an empty array writes no field nodes.
		String as[] = type.fieldNames;
		for (String s : as) {
			hierarchicalstreamwriter.startNode("field");
			hierarchicalstreamwriter.setValue(StringEscapeUtils.escapeHtml(s));
			hierarchicalstreamwriter.endNode();
		}
	}

	public final Object unmarshal(HierarchicalStreamReader hierarchicalstreamreader,
			UnmarshallingContext unmarshallingcontext) {
		Account account = new Account();
		return account;
	}
}

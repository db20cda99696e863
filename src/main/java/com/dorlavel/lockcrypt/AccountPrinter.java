package com.dorlavel.lockcrypt;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Prints the given accounts, one block per account, on as many pages as they need.
 */
final class AccountPrinter implements Printable
{
	private ArrayList lines = new ArrayList();
	
	/**
	 * All text is built here, once. Later changes to the accounts do not reach a print job already
	 * set up.
	 */
	AccountPrinter(ArrayList accounts, ResourceBundle bundle)
	{
		for (int i = 0; i < accounts.size(); i++)
		{
			Account account = (Account) accounts.get(i);
			// A blank line between blocks, none after the last (it could fill a page of its own).
			if (i > 0) lines.add("");
			// The account name starts each block; "~" marks it for the bold font.
			lines.add("~" + account.getName());
			lines.add(bundle.getString("TYPE") + ": " + account.getType());
			lines.add(bundle.getString("GROUP") + ": " + account.getGroup());
			for (Iterator it = account.getFields().entrySet().iterator(); it.hasNext();)
			{
				Map.Entry field = (Map.Entry) it.next();
				String name = (String) field.getKey();
				// Hidden fields (e.g. the AutoType setup) are not printed; the other markers are
				// cut off the name.
				if (name.startsWith("~}!")) continue;
				if (name.startsWith("~}")) name = name.substring(3);
				lines.add(name + ": " + field.getValue());
			}
			String notes = account.getNotes();
			if (notes != null && notes.length() > 0)
			{
				lines.add(bundle.getString("NOTES") + ":");
				// Each note line is indented by four spaces under the notes heading.
				String[] noteLines = notes.split("\n");
				for (int j = 0; j < noteLines.length; j++)
					lines.add("    " + noteLines[j]);
			}
		}
	}
	
	public final int print(Graphics g, PageFormat pf, int page)
	{
		Font plain = new Font("SansSerif", Font.PLAIN, 10);
		Font bold = plain.deriveFont(Font.BOLD, 12.0F);
		// The row height is taken from the larger bold font, so rows in either font never overlap.
		FontMetrics metrics = g.getFontMetrics(bold);
		int lineHeight = metrics.getHeight();
		// At least one line per page, so a very small page still moves forward. For example, a
		// height of 648 with a line height of 15 gives 43 lines.
		int perPage = Math.max(1, (int) (pf.getImageableHeight() / lineHeight));
		int first = page * perPage;
		if (first >= lines.size()) return NO_SUCH_PAGE;
		
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		int y = 0;
		for (int i = first; i < lines.size() && i < first + perPage; i++)
		{
			String line = (String) lines.get(i);
			y += lineHeight;
			if (line.startsWith("~"))
			{
				g2.setFont(bold);
				line = line.substring(1);
			}
			else
				g2.setFont(plain);
			// The baseline is raised by the descent so that descenders stay inside the row.
			g2.drawString(line, 0, y - metrics.getDescent());
		}
		return PAGE_EXISTS;
	}
}

/*
 * Builds a modal dialog that generates random passwords from character sets chosen by checkboxes,
 * optionally shaped by a per-position format string, and keeps them in a list for copying.
 * initComponents lays out the controls and wires listener objects to package-visible fields and
 * static methods of the dialog, then fills in the initial strength display. generatePassword
 * validates the choices, builds and shuffles a pool of allowed characters, draws from it with a
 * SecureRandom and appends the result to the list as the new selection. updateEntropy recomputes
 * the strength display from the current length and checked sets, and copySelectedPassword places
 * the selected entry on the system clipboard.
 */
package com.dorlavel.lockcrypt;

import com.dorlavel.lockcrypt.ui.BaseDialog;
import com.dorlavel.lockcrypt.ui.GradientPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * Implements a dialog for generating passwords
 * 
 */
public final class PasswordGeneratorDialog extends BaseDialog
{
   
   private JButton generateButton;
   private JButton copyButton;
   /**
    * Clicking OK runs GeneratorOkListener with this dialog.
    */
   private JButton okButton;
   

   /**
    * Both constructors create a modal dialog titled from the bundle's PWGEN key; they differ only
    * in whether the owner is a frame or another dialog.
    */
   public PasswordGeneratorDialog(JFrame parentFrame, ResourceBundle bundle)
   {
      super(parentFrame, bundle.getString("PWGEN"), true);
      initComponents(bundle);
   }
   
   public PasswordGeneratorDialog(JDialog parentDialog, ResourceBundle bundle)
   {
      super(parentDialog, bundle.getString("PWGEN"), true);
      initComponents(bundle);
   }


   /**
    * Builds every control and runs once, from a constructor. The order of steps matters: bundle is
    * stored first because updateEntropy reads it, and updateEntropy is called only after the
    * spinner, all six charset boxes and the max-entropy labels exist, since it dereferences each
    * of them.
    */
   private void initComponents(ResourceBundle bundle)
   {
      this.bundle = bundle;
      // The loop's upper bound is exclusive, so the extended set holds 95 characters.
      StringBuffer buffer = new StringBuffer();
      
      // build extendedChars from characters 161 to 255
      for (int i = 161; i < 256; i++)
      {
         buffer.append((char) i);
      }
      extendedChars = buffer.toString();

      // Handle keypresses
      KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      // Binding on the root pane with WHEN_IN_FOCUSED_WINDOW lets Escape run EscapeKeyAction
      // whichever child has focus; the input-map entry and the action-map entry are linked by the
      // shared key ESCAPE.
      Action escapeKeyAction = new EscapeKeyAction(this);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
      getRootPane().getActionMap().put("ESCAPE", escapeKeyAction);

      // Layout dialog
      setLayout(new BorderLayout());
      // Closing disposes the window, and OpenPasswordGeneratorListener builds a fresh dialog for
      // every open, so generated passwords do not survive between openings.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      JPanel paddingPanel = new JPanel();
      paddingPanel.setLayout(new BoxLayout(paddingPanel, BoxLayout.PAGE_AXIS));
      paddingPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      // The padding panel replaces the content pane, so the BorderLayout set above no longer
      // applies; sections stack top to bottom in the order they are added to this panel.
      setContentPane(paddingPanel);
      // One constraints object is reused for every grid add. LayoutHelper.setConstraints rewrites
      // it before each add, and GridBagLayout stores its own copy, so later rewrites do not move
      // components already added.
      GridBagConstraints constraints = new GridBagConstraints(); //generic
      constraints.insets = Constants.GLOBALINSETS;
      constraints.weighty = 1d;
      
      // Password length
      JPanel lengthPanel = new JPanel();
      paddingPanel.add(lengthPanel);
      lengthPanel.setLayout(new BoxLayout(lengthPanel, BoxLayout.LINE_AXIS));
      JLabel lengthLabel = new JLabel(bundle.getString("LENGTH"));
      boldFont = lengthLabel.getFont().deriveFont(Font.BOLD);
      lengthLabel.setFont(boldFont);
      // lengthSpinner is still null here because it is created below. The label therefore has no
      // real target; setLabelFor is not called again once the spinner exists.
      lengthLabel.setLabelFor(lengthSpinner);
      lengthLabel.setDisplayedMnemonic('e');
      lengthPanel.add(Box.createHorizontalStrut(100));
      lengthPanel.add(lengthLabel);
      lengthPanel.add(Box.createHorizontalStrut(10));
      // The length defaults to 8 and ranges from 1 to 511 in steps of 1; updateEntropy and
      // generatePassword read the value as an Integer.
      SpinnerNumberModel spinnerModel = new SpinnerNumberModel(8, 1, 511, 1);
      lengthSpinner = new JSpinner(spinnerModel);
      lengthSpinner.setPreferredSize(new Dimension(50, 20));
      lengthSpinner.setMaximumSize(new Dimension(80, 20)); // don't stretch
      lengthSpinner.addChangeListener(new LengthChangeListener(this));
      lengthPanel.add(lengthSpinner);
      lengthPanel.add(Box.createHorizontalGlue());

      // Possible chars
      JPanel charsPanel = new JPanel(new GridLayout(0, 2, 3, 3));
      charsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
            EtchedBorder.LOWERED), bundle.getString("PWGEN_POSSIBLECHARS")));
      charsPanel.setFont(boldFont);
      paddingPanel.add(charsPanel);
      
      // One listener serves all six charset boxes. The zero-row, two-column grid places them in
      // add order: uppercase and digits, lowercase and brackets, extended and special.
      CharsetItemListener charsetListener = new CharsetItemListener(this);
      
      MessageFormat uppercaseFormat = new MessageFormat(bundle.getString("PWGEN_UPPERCASE"));
      // Each bundle text is a MessageFormat pattern that receives the range shown to the user as
      // its argument. Uppercase, digits and lowercase start checked, giving a first pool of 62
      // characters.
      uppercaseBox = new JCheckBox(uppercaseFormat.format(new Object[] { "A-Z" })); //NO18N
      uppercaseBox.setMnemonic('U');
      uppercaseBox.setSelected(true);
      uppercaseBox.addItemListener(charsetListener);
      charsPanel.add(uppercaseBox);
      
      MessageFormat digitsFormat = new MessageFormat(bundle.getString("PWGEN_DIGITS"));
      digitsBox = new JCheckBox(digitsFormat.format(new Object[] { "0-9" })); //NO18N
      digitsBox.setMnemonic('D');
      digitsBox.setSelected(true);
      digitsBox.addItemListener(charsetListener);
      charsPanel.add(digitsBox);

      MessageFormat lowercaseFormat = new MessageFormat(bundle.getString("PWGEN_LOWERCASE"));
      lowercaseBox = new JCheckBox(lowercaseFormat.format(new Object[] { "a-z" })); //NO18N
      lowercaseBox.setMnemonic('L');
      lowercaseBox.setSelected(true);
      lowercaseBox.addItemListener(charsetListener);
      charsPanel.add(lowercaseBox);

      MessageFormat bracketsFormat = new MessageFormat(bundle.getString("PWGEN_BRACKETS"));
      // Brackets, extended and special start unchecked.
      bracketsBox = new JCheckBox(bracketsFormat.format(new Object[] { " {},[],(), <> " }));
      bracketsBox.setMnemonic('B');
      bracketsBox.addItemListener(charsetListener);
      charsPanel.add(bracketsBox);

      extendedBox = new JCheckBox(bundle.getString("PWGEN_EXTENDED"));
      extendedBox.setMnemonic('H');
      extendedBox.addItemListener(charsetListener);
      charsPanel.add(extendedBox);

      MessageFormat specialFormat = new MessageFormat(bundle.getString("PWGEN_SPECIAL"));
      // This pattern takes two arguments: sample symbols and the localized ETC text.
      specialBox = new JCheckBox(specialFormat.format(new Object[] { "!,\",£,$,%,^", bundle.getString("ETC") })); //NO18N
      specialBox.setMnemonic('S');
      specialBox.addItemListener(charsetListener);
      charsPanel.add(specialBox);

      // Special format
      JPanel specialFormatPanel = new JPanel(new GridBagLayout());
      specialFormatPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), bundle.getString("PWGEN_SPECIALFORMAT")));
      paddingPanel.add(specialFormatPanel);
      // While this box is checked, generatePassword follows the text in formatField. The field
      // starts disabled and drawn grey (HSB brightness 0.87).
      specialFormatBox = new JCheckBox(bundle.getString("PWGEN_SPECIALFORMAT"));
      specialFormatBox.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      specialFormatBox.addActionListener(new SpecialFormatActionListener(this));
      LayoutHelper.setConstraints(constraints, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.8d);
      specialFormatPanel.add(specialFormatBox, constraints);

      JButton infoButton = new JButton(""); //NO18N
      infoButton.setToolTipText(bundle.getString("INFORMATION"));
      infoButton.addActionListener(new InfoActionListener(this, bundle));
      infoButton.setHorizontalAlignment(SwingConstants.LEFT);
      // If loading the bulb image throws, the exception is swallowed and the button keeps its
      // empty text with no icon; the same applies to the analysis button below.
      try
      {
         final ImageIcon bulbIcon = new ImageIcon();
         final URL iconUrl = this.getClass().getResource("images/bulb_16.png");
         bulbIcon.setImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
         infoButton.setIcon(bulbIcon);
      }
      catch (Exception ex) {}
      LayoutHelper.setConstraints(constraints, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 0.2d);
      specialFormatPanel.add(infoButton, constraints);

      formatField = new JTextField(30);
      formatField.setEnabled(false);
      formatField.setBackground(Color.getHSBColor(0, 0, 0.87f));
      LayoutHelper.setConstraints(constraints, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1d);
      specialFormatPanel.add(formatField, constraints);

      // Passwords
      Box passwordsBox = Box.createVerticalBox();
      passwordsBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
            EtchedBorder.LOWERED), bundle.getString("GENERATEDPASSWORDS")));
      paddingPanel.add(passwordsBox);
      // The model keeps every generated password in creation order, and generatePassword appends
      // to it.
      passwordListModel = new DefaultListModel();
      passwordList = new JList(passwordListModel);
      passwordList.addListSelectionListener(new PasswordSelectionListener(this, bundle));
      JScrollPane scrollPane = new JScrollPane(passwordList);
      // A contiguous range may be selected, but copySelectedPassword copies only getSelectedValue,
      // the entry at the lowest selected index.
      passwordList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      scrollPane.setViewportBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      scrollPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      passwordsBox.add(scrollPane);

      // Password analysis
      JPanel analysisPanel = new JPanel(new GridBagLayout());
      analysisPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), bundle.getString("PWGEN_ANALYSIS")));
      
      JButton analysisInfoButton = new JButton(""); //NO18N
      analysisInfoButton.setToolTipText(bundle.getString("INFORMATION"));
      analysisInfoButton.addActionListener(new AnalysisInfoListener(this));
      analysisInfoButton.setHorizontalAlignment(SwingConstants.LEFT);
      try
      {
         final ImageIcon bulbIcon = new ImageIcon();
         final URL iconUrl = this.getClass().getResource("images/bulb_16.png");
         bulbIcon.setImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
         analysisInfoButton.setIcon(bulbIcon);
      }
      catch (Exception ex) {}
      
      JLabel maxEntropyLabel = new JLabel(bundle.getString("PWGEN_MAXENTROPY"));
      // updateEntropy colours this panel through PWStrengthChecker.setPanelGradient according to
      // the percentage.
      maxEntropyPanel = new GradientPanel(new BorderLayout());
      maxEntropyPercentLabel = new JLabel(""); //NO18N
      maxEntropyBitsLabel = new JLabel(""); //NO18N
      maxEntropyPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      
      JLabel selectedEntropyTitleLabel = new JLabel(bundle.getString("PWGEN_ENTROPYSELECTED"));
      selectedEntropyPanel = new GradientPanel(new BorderLayout());
      // The selected-entropy panel and labels are package-visible, unlike the max-entropy ones, so
      // other classes in the package can update them; the text starts as NONESELECTED.
      selectedEntropyLabel = new JLabel(bundle.getString("NONESELECTED"));
      selectedEntropyBitsLabel = new JLabel(""); //NO18N
      selectedEntropyPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      
      // Running this before pack gives the percent and bits labels real text when their sizes are
      // measured.
      updateEntropy();
      
      // Add panels
      paddingPanel.add(analysisPanel);
      LayoutHelper.setConstraints(constraints, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 1d);
      analysisPanel.add(analysisInfoButton, constraints);
      LayoutHelper.setConstraints(constraints, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5d);
      analysisPanel.add(maxEntropyLabel, constraints);
      LayoutHelper.setConstraints(constraints, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1d);
      analysisPanel.add(maxEntropyPanel, constraints);
      // The percent label sits at the leading edge and the bits label at the trailing edge.
      maxEntropyPanel.add(maxEntropyPercentLabel, BorderLayout.BEFORE_LINE_BEGINS);
      maxEntropyPanel.add(maxEntropyBitsLabel, BorderLayout.AFTER_LINE_ENDS);
      LayoutHelper.setConstraints(constraints, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.5d);
      analysisPanel.add(selectedEntropyTitleLabel, constraints);
      LayoutHelper.setConstraints(constraints, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 1d);
      analysisPanel.add(selectedEntropyPanel, constraints);
      selectedEntropyPanel.add(selectedEntropyLabel, BorderLayout.BEFORE_LINE_BEGINS);
      selectedEntropyPanel.add(selectedEntropyBitsLabel, BorderLayout.AFTER_LINE_ENDS);
      
      // Bottom buttons
      JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
      paddingPanel.add(buttonsPanel);
      buttonsPanel.add(Box.createHorizontalGlue());
      generateButton = new JButton(bundle.getString("PWGEN_GENERATE"));
      generateButton.setMnemonic('G');
      // GenerateListener receives this dialog; generatePassword is the static entry that takes a
      // dialog.
      generateButton.addActionListener(new GenerateListener(this));
      generateButton.setMinimumSize(Constants.MINSIZE);
      generateButton.setMaximumSize(Constants.MAXSIZE);
      buttonsPanel.add(generateButton);
      buttonsPanel.add(Box.createHorizontalStrut(10));
      copyButton = new JButton(bundle.getString("COPY")); //NO18N
      copyButton.setMnemonic('C');
      copyButton.addActionListener(new CopyListener(this));
      copyButton.setMinimumSize(Constants.MINSIZE);
      copyButton.setMaximumSize(Constants.MAXSIZE);
      buttonsPanel.add(copyButton);
      buttonsPanel.add(Box.createHorizontalStrut(10));
      okButton = new JButton(bundle.getString("OK")); //NO18N
      okButton.addActionListener(new GeneratorOkListener(this));
      okButton.setMinimumSize(Constants.MINSIZE);
      okButton.setMaximumSize(Constants.MAXSIZE);
      buttonsPanel.add(okButton);

      // The minimum size keeps the window from shrinking below 500 by 400 once pack has sized it
      // to its contents.
      setMinimumSize(new Dimension(500, 400));
      pack();
   }
   
   /**
    * Adds one weight per checked set (26, 26, 10, 20, 8, 94) into k. Bits are length times
    * log2(k). The percentage is k over 184, the sum of all six weights, truncated, so it ignores
    * length. Example: the default upper, lower and digits give k = 62; at length 8 that is 8 ×
    * 5.954 = 47.6, shown as 48 bits, and 62/184 = 33.7, shown as 33%.
    */
   void updateEntropy()
   {
      int k = 0;
      
      if (uppercaseBox.isSelected()) k += 26;
      if (lowercaseBox.isSelected()) k += 26;
      if (digitsBox.isSelected()) k += 10;
      if (specialBox.isSelected()) k += 20;
      if (bracketsBox.isSelected()) k += 8;
      if (extendedBox.isSelected()) k += 94;

      int length = (Integer) lengthSpinner.getValue();
      // bits = length * log2(charset size)
      double entropyBits = length * Math.log(k) / Math.log(2d);
      int entropyPercent = (int) ((k / 184d) *100);
      
      // PWStrengthChecker turns the percentage into a localized strength word.
      maxEntropyPercentLabel.setText(entropyPercent + "% - " + PWStrengthChecker.getStrengthDescription(entropyPercent, bundle));
      maxEntropyBitsLabel.setText((int) Math.round(entropyBits) + " bits");
      
      PWStrengthChecker.setPanelGradient(maxEntropyPanel, entropyPercent);
      // The label's text width changes, so it is marked invalid and laid out and repainted again.
      maxEntropyPercentLabel.invalidate();
      maxEntropyPercentLabel.repaint();
      maxEntropyPercentLabel.revalidate();
   }

   String password = ""; //NO18N

   /**
    * Returns the entered/generated password.
    * 
    * @return the entered/generated password
    */
   public final String getPassword()
   {
      return password;
   }

   /**
    * Generates a password from the selected character sets (and the special format,
    * if enabled) and appends it to the list.
    */
   static void generatePassword(PasswordGeneratorDialog dialog)
   {
      // Only the branches below set eligible; after either error dialog it stays false and nothing
      // is generated. When it is true, at least one set is checked, so the pool is never empty and
      // nextInt(charCount) gets a positive bound.
      boolean eligible = false;
      if (dialog.specialFormatBox.isSelected())
      {
         String format = dialog.formatField.getText();
         // Format letters: d digit, c lowercase, C uppercase, b bracket, s special, e extended,
         // and * any. Other characters place no constraint on their position.
         boolean hasDigit = format.indexOf('d') >= 0;
         boolean hasLowercase = format.indexOf('c') >= 0;
         boolean hasUppercase = format.indexOf('C') >= 0;
         boolean hasBracket = format.indexOf('b') >= 0;
         boolean hasSpecial = format.indexOf('s') >= 0;
         boolean hasExtended = format.indexOf('e') >= 0;
         boolean hasWildcard = format.indexOf('*') >= 0;
         // An empty format is never eligible. Otherwise it needs '*' with any set checked, or at
         // least one letter whose set is checked.
         if (format.length() > 0)
         {
            // Example: "ddd" with digits unchecked matches no branch, so the error shows; "ddd*"
            // with only lowercase checked passes through the wildcard branch.
            if (hasWildcard) eligible = dialog.digitsBox.isSelected() || dialog.lowercaseBox.isSelected() || dialog.uppercaseBox.isSelected()
                  || dialog.bracketsBox.isSelected() || dialog.specialBox.isSelected() || dialog.extendedBox.isSelected();
            else if (dialog.digitsBox.isSelected() && hasDigit) eligible = true;
            else if (dialog.lowercaseBox.isSelected() && hasLowercase) eligible = true;
            else if (dialog.uppercaseBox.isSelected() && hasUppercase) eligible = true;
            else if (dialog.bracketsBox.isSelected() && hasBracket) eligible = true;
            else if (dialog.specialBox.isSelected() && hasSpecial) eligible = true;
            else if (dialog.extendedBox.isSelected() && hasExtended) eligible = true;
         }
         if (!eligible)
         {
            JOptionPane.showMessageDialog(dialog, dialog.bundle.getString("ERR_PWGEN_NOELIGIBLEFORMAT"),
                  dialog.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
         }
      }
      else if (!dialog.digitsBox.isSelected() && !dialog.lowercaseBox.isSelected() && !dialog.uppercaseBox.isSelected()
            && !dialog.bracketsBox.isSelected() && !dialog.specialBox.isSelected() && !dialog.extendedBox.isSelected())
      {
         // Without a special format, at least one set must be checked.
         JOptionPane.showMessageDialog(dialog, dialog.bundle.getString("ERR_PWGEN_NOELIGIBLE"),
               dialog.bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
      }
      else
      {
         eligible = true;
      }

      if (eligible)
      {
         int length = (Integer) dialog.lengthSpinner.getValue();
         StringBuffer buffer = new StringBuffer();
         // Each checked set is appended whole, so in unconstrained positions larger sets are drawn
         // more often; with upper, lower and digits checked, a digit comes up 10 times in 62.
         if (dialog.uppercaseBox.isSelected()) buffer.append(dialog.uppercaseChars);
         if (dialog.lowercaseBox.isSelected()) buffer.append(dialog.lowercaseChars);
         if (dialog.digitsBox.isSelected()) buffer.append(dialog.digitChars);
         if (dialog.specialBox.isSelected()) buffer.append(dialog.specialChars);
         if (dialog.bracketsBox.isSelected()) buffer.append(dialog.bracketChars);
         if (dialog.extendedBox.isSelected()) buffer.append(dialog.extendedChars);

         char[] chars = buffer.toString().toCharArray();
         int charCount = chars.length;
         // SHA1PRNG is requested by name; if no provider supplies it, the default SecureRandom is
         // used and a notice is printed to standard output.
         Random random;
         try
         {
            random = SecureRandom.getInstance("SHA1PRNG");
         }
         catch (NoSuchAlgorithmException ex)
         {
            System.out.println("SHA1PRNG algorithm not found, using standard random generator");
            random = new SecureRandom();
         }

         // shuffle the character pool
         for (int i = charCount - 1; i > 0; i--)
         {
            // The loop walks from the last index down to 1 and swaps each slot with a random index
            // from 0 to i-1.
            int swapIndex = random.nextInt(i);
            char temp = chars[i];
            chars[i] = chars[swapIndex];
            chars[swapIndex] = temp;
         }

         // The output has exactly the spinner length. Format characters past that length are
         // ignored, and positions past the format's end take any pool character.
         char[] generated = new char[length];
         if (dialog.specialFormatBox.isSelected())
         {
            String format = dialog.formatField.getText();
            int i = 0;
            // i advances only when a character is kept. A continue inside the switch returns to
            // the while and redraws for the same position. The redraw always ends because a set
            // whose box is checked is always in the pool.
            while (i < length)
            {
               // Example: format "Cd" at length 4 with uppercase and digits checked. Position 0
               // redraws until it gets an uppercase letter, position 1 until it gets a digit, and
               // positions 2 and 3 keep the first draw.
               char c = chars[random.nextInt(charCount)];
               if (format.length() > i)
               {
                  // pick again until the character matches the format position; a letter whose
                  // set is not checked can never be drawn, so it takes any pooled character
                  switch (format.charAt(i))
                  {
                     case 'C':
                        if (dialog.uppercaseBox.isSelected() && dialog.uppercaseChars.indexOf(c) < 0) continue;
                        break;
                     case 'b':
                        if (dialog.bracketsBox.isSelected() && dialog.bracketChars.indexOf(c) < 0) continue;
                        break;
                     case 'c':
                        if (dialog.lowercaseBox.isSelected() && dialog.lowercaseChars.indexOf(c) < 0) continue;
                        break;
                     case 'd':
                        if (dialog.digitsBox.isSelected() && dialog.digitChars.indexOf(c) < 0) continue;
                        break;
                     case 'e':
                        if (dialog.extendedBox.isSelected() && dialog.extendedChars.indexOf(c) < 0) continue;
                        break;
                     case 's':
                        if (dialog.specialBox.isSelected() && dialog.specialChars.indexOf(c) < 0) continue;
                        break;
                     // The '*' wildcard and any unknown character land here and keep the draw.
                     default:
                        break;
                  }
               }
               generated[i] = c;
               i++;
            }
         }
         else
         {
            // Without a format, each position is one independent draw from the shuffled pool.
            for (int i = 0; i < length; i++)
            {
               generated[i] = chars[random.nextInt(charCount)];
            }
         }
         // Selecting the new last index makes the newest password the current selection, which
         // notifies the selection listener added in initComponents; ensureIndexIsVisible then
         // scrolls it into view.
         dialog.passwordListModel.addElement(new String(generated));
         dialog.passwordList.setSelectedIndex(dialog.passwordListModel.getSize() - 1);
         dialog.passwordList.ensureIndexIsVisible(dialog.passwordListModel.getSize() - 1);
      }
   }

   /**
    * Copies the selected password to the system clipboard.
    */
   static void copySelectedPassword(PasswordGeneratorDialog dialog)
   {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // The selected value is passed to the clipboard as a plain string selection with no
      // clipboard owner.
      clipboard.setContents(new StringSelection((String) dialog.passwordList.getSelectedValue()), null);
   }

   /**
    * These fixed sets are used twice: appended to build the pool, and tested with indexOf to check
    * membership for format positions.
    */
   String digitChars = "0123456789"; //NO18N

   String lowercaseChars = "abcdefghijklmnopqrstuvwxyz"; //NO18N

   String uppercaseChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //NO18N

   /**
    * This set holds 20 characters, including the pound sign, the euro sign and the backslash,
    * matching weight 20 in updateEntropy.
    */
   String specialChars = "!\"£$€%^&*-_=+@#~?`/\\"; //NO18N

   /**
    * This set holds 8 characters, matching weight 8 in updateEntropy.
    */
   String bracketChars = "()[]{}<>"; //NO18N

   String extendedChars; //set in initComponents()

   JList passwordList;

   DefaultListModel passwordListModel;

   JSpinner lengthSpinner;

   JCheckBox uppercaseBox;

   JCheckBox lowercaseBox;

   JCheckBox digitsBox;

   JCheckBox specialBox;

   JCheckBox bracketsBox;

   JCheckBox extendedBox;

   JCheckBox specialFormatBox;

   JTextField formatField;

   /**
    * The bundle is kept so that generatePassword can read localized error texts and updateEntropy
    * can read strength descriptions.
    */
   ResourceBundle bundle;

   /**
    * The bold font is derived from the length label's font and reused on the charset panel.
    */
   private Font boldFont;

   private GradientPanel maxEntropyPanel;

   GradientPanel selectedEntropyPanel;

   private JLabel maxEntropyPercentLabel;
   
   private JLabel maxEntropyBitsLabel;
   
   JLabel selectedEntropyLabel;
   
   JLabel selectedEntropyBitsLabel;
}

/*
 * Dialog for creating or editing an account type, made of a name, a newline-separated list of
 * field names and a show-notes flag. The constructor lays out four GridBagLayout rows and
 * pre-fills them from the given type. It wires OK and Cancel to listeners that receive this
 * dialog, and shows the dialog as its last step. The getters return the current widget contents,
 * trimmed. validateFields rejects a blank name, a name already present in existingTypes, and empty
 * field text.
 */
package com.dorlavel.lockcrypt;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import com.dorlavel.lockcrypt.ui.BaseDialog;

public final class TypeEditDialog extends BaseDialog {

    JTextField nameField;
    JTextArea fieldsArea;
    ArrayList existingTypes;
    private String oldName;
    ResourceBundle messages;
    private boolean modified = false;
    private JCheckBox notesCheckBox;

    /**
     * type must be non-null even when creating, since its name, fieldNames and showNotes are read
     * unconditionally. editing only picks the title and decides whether the old name is exempt
     * from the duplicate check.
     */
    public TypeEditDialog(final JDialog parent,final ResourceBundle localization,
    		final boolean editing, final AccountType type,ArrayList existingTypes) {

        super(parent,true);
        
        messages = localization;
        
        this.existingTypes = existingTypes;
        // Remembered so that keeping the same name while editing is not reported as a duplicate.
        // It is null when creating, so any clash counts.
        oldName = editing ? type.getName() : null;

        setTitle((editing) ? messages.getString("EDITTYPE") : messages.getString("NEWTYPE"));

        // Make the dialog close when Escape is pressed

    	final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false);
        final CloseAction closeAction = new CloseAction(this);
        // WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever child component has focus.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke,"ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE",closeAction);

        // set the main dialog

        JPanel contentPane = new JPanel(new GridBagLayout());
        contentPane.setBorder(Constants.EMPTYBORDER);
        setContentPane(contentPane);
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = Constants.GLOBALINSETS;
        
        // name label
        
        LayoutHelper.setConstraints(c,0,0,1,1,
        		GridBagConstraints.NONE,
        		GridBagConstraints.FIRST_LINE_START,0.5);

        JLabel nameLabel = new JLabel(messages.getString("NAME"));

        contentPane.add(nameLabel, c);
        
        
        // name text area
        
        LayoutHelper.setConstraints(c,0,1,0,1,
        		GridBagConstraints.HORIZONTAL,
        		GridBagConstraints.FIRST_LINE_END,1);
        
        nameField = new JTextField();
        nameLabel.setLabelFor(nameField);
        contentPane.add(nameField, c);
        
        
        // fields label
        
        JLabel fieldsLabel = new JLabel(messages.getString("FIELDS"));
        LayoutHelper.setConstraints(c,1,0,1,1,GridBagConstraints.NONE
                ,GridBagConstraints.FIRST_LINE_START,0.5);
        
        contentPane.add(fieldsLabel,c);
        
        
        // fields text area
        
        LayoutHelper.setConstraints(c,1,1,0,1,GridBagConstraints.BOTH
                ,GridBagConstraints.FIRST_LINE_END,1);
        
        // Ten rows by twenty-five columns sets the preferred size. Word wrap breaks long lines at
        // spaces, but a wrapped line is still one line of text.
        fieldsArea = new JTextArea(10,25);
        fieldsLabel.setLabelFor(fieldsArea);
        fieldsArea.setLineWrap(true);
        fieldsArea.setWrapStyleWord(true);
        
        JScrollPane fieldsScrollPane = new JScrollPane(fieldsArea);
        fieldsScrollPane.setViewportBorder(null);
        fieldsScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        contentPane.add(fieldsScrollPane, c);
        
        
        // pre-fill from the given type
        
        if (!type.getName().isEmpty()) {
            // A type with an empty name is treated as new and leaves both inputs blank. Otherwise
            // the field names are joined one per line.
            nameField.setText(type.getName());
            fieldsArea.setText(LayoutHelper.join(type.fieldNames,"\n"));
        }
        
        JLabel notesLabel = new JLabel(messages.getString("NOTES"));
        
        LayoutHelper.setConstraints(c,2,0,1,1,GridBagConstraints.NONE
        		,GridBagConstraints.FIRST_LINE_START,0.5);
        contentPane.add(notesLabel,c);


        // notes checkbox

        LayoutHelper.setConstraints(c,2,1,0,1,GridBagConstraints.HORIZONTAL
        		,GridBagConstraints.FIRST_LINE_END,1);
        
        notesCheckBox = new JCheckBox(messages.getString("SHOWNOTES"));
        // The checkbox takes the given type's flag even when the name is empty and nothing else is
        // pre-filled.
        notesCheckBox.setSelected(type.showNotes);
        contentPane.add(notesCheckBox, c);

        // Add the buttons

        LayoutHelper.setConstraints(c,3,0,2,1,GridBagConstraints.HORIZONTAL
        		,GridBagConstraints.LAST_LINE_END,1.5);

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton okButton = new JButton(messages.getString("OK"));
        okButton.addActionListener(new TypeEditOkListener(this));
        JButton cancelButton = new JButton(messages.getString("CANCEL"));
        cancelButton.addActionListener(new TypeEditCancelListener(this));
        
        okButton.setMinimumSize(Constants.MINSIZE);
        okButton.setPreferredSize(Constants.PREFSIZE);
        okButton.setMaximumSize(Constants.MAXSIZE);
        
        cancelButton.setMinimumSize(Constants.MINSIZE);
        cancelButton.setPreferredSize(Constants.PREFSIZE);
        cancelButton.setMaximumSize(Constants.MAXSIZE);
        
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        // The button row is added without the global insets used by the rows above.
        c.insets = new Insets(0,0,0,0);
        
        contentPane.add(buttonPane, c);
        
        // Enter triggers OK from the name field or the checkbox. The text area handles Enter
        // itself to start a new line.
        this.getRootPane().setDefaultButton(okButton);
        
        fieldsArea.setMaximumSize(new Dimension(300,180));

        //extra space
        
        c.weighty = 1.0;
        LayoutHelper.setConstraints(c,3,0,1,1,GridBagConstraints.BOTH
        		,GridBagConstraints.NORTHWEST,1);
        
        contentPane.add(Box.createVerticalGlue(), c);

        // Show the dialog

        this.setMinimumSize(new Dimension(200, 200));
        this.setMaximumSize(new Dimension(300, 200));
        

        this.pack();
        this.setLocationRelativeTo(this);
        this.setVisible(true);

    }


    //  get name
    
    public final String getTypeName() {
    	
        // Trimmed, so surrounding spaces never reach the stored name or the duplicate check.
        return nameField.getText().trim();
        
    }

    //  get fields

    public final String getFields() {
    	
        // The text is returned as one newline-separated string. Trimming removes only the outer
        // blank lines, so blank lines in the middle stay.
        return fieldsArea.getText().trim();
        
    }

    //  is notes selected?

    public final boolean isShowNotes() {
    	
        return notesCheckBox.isSelected();
        
    }

    //  checks that a name and at least one field were entered

    boolean validateFields() {

        String name = nameField.getText().trim();
        String fields = fieldsArea.getText().trim();
        // The checks run in order and stop at the first failure with one error dialog. For
        // example, a blank name is reported even when the fields are also empty.
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, messages.getString("ERR_TYPEBLANK"),
                    messages.getString("ERR_TYPENAMEINVALID"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // When editing, only the type's own name is exempt from the duplicate check.
        if (!name.equals(oldName) && LayoutHelper.indexOfNamedItem(name, existingTypes, "types") >= 0) {
            JOptionPane.showMessageDialog(this, messages.getString("ERR_TYPEEXISTS"),
                    messages.getString("ERR_TYPENAMEINVALID"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The text was already trimmed above, so whitespace-only input fails here.
        if (fields.trim().length() == 0) {
            JOptionPane.showMessageDialog(this, messages.getString("ERR_FIELDSINVALID_DESC"),
                    messages.getString("ERR_FIELDSINVALID"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;

    }
    
}

package news2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

//------------------------------------------------------------------------------

public class ComboAutoComplete 
implements DocumentListener, FocusListener, ItemListener
{
	// FIELDS -------------------------------------------------------------------
	
	private Vector combos;
	
	/**
	 * An item selection clears this flag, so the next completion pass is skipped once and the flag
	 * is then reset. This keeps text set by a selection from being completed again.
	 */
	public boolean autoComplete = true;
	
	// CONSTRUCTORS -------------------------------------------------------------
	public ComboAutoComplete() {
		combos = new Vector();
	}
	
	// API ----------------------------------------------------------------------
	
	public void addComboBox(AutoComboBox cBox) 
	{
		// The editor component must be a JTextField, otherwise the cast throws.
		combos.addElement(cBox);
  	cBox.addItemListener(this);
  	JTextField text = (JTextField)cBox.getEditor().getEditorComponent();
  	text.addFocusListener(this);
  	text.getDocument().addDocumentListener(this);
  }
  
  //----------------------------------------------------------------------------
// Event handling ---------------------------------------------------------------
	
	public final void changedUpdate(DocumentEvent event) { }
	public final void removeUpdate(DocumentEvent event) { }

	/**
	 * The work is deferred because Swing does not allow a document to be changed while it is still
	 * notifying its listeners.
	 */
	public final void insertUpdate(DocumentEvent event) {
		final DocumentEvent fEvent = event;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Iterator iter = getComboBoxes(ComboAutoComplete.this).iterator();
				while (iter.hasNext()) {;
					JComboBox cBox = (JComboBox)iter.next();
					JTextField text = (JTextField)cBox.getEditor().getEditorComponent();
					// The box is found by matching its editor's document.
					if (fEvent.getDocument() == text.getDocument()) {
						completeIn(ComboAutoComplete.this, cBox, text.getText());
						break;
					}
				}
			}
		});
	}
	
	//----------------------------------------------------------------------------
	
	public final void itemStateChanged(ItemEvent event){
		autoComplete = false;
	}
	
	//----------------------------------------------------------------------------
	
	public final void focusGained(FocusEvent event) { }

	/**
	 * Only the box whose editor lost focus is handled; any other source is skipped.
	 */
	public final void focusLost(FocusEvent event) {
		
		Iterator iter = combos.iterator();
		while (iter.hasNext()) {;
			JComboBox cBox = (JComboBox)iter.next();
			JTextField text = (JTextField)cBox.getEditor().getEditorComponent();
			if (event.getSource() != text) { continue; }
			
			// Move the caret to the end of the text
			String item = text.getText();
			text.getCaret().setDot(text.getText().length());
		
			// Nothing to do if the text is already one of the items
			for (int i = 0; i < cBox.getItemCount(); i++) {
				Object elem = cBox.getItemAt(i);
				String s = elem.toString();
				if (s.equals(item)) { return; }
			}
			
			// Send new, non-empty text to the filter of every combo box
			if (item.length() != 0) {
				// The text is applied as a filter to every registered box, not just this one.
				fireFilter(item);
				text.setText(item);
				break;
			}
			
			break;
		}
	}
	
	//----------------------------------------------------------------------------
// Internal ---------------------------------------------------------------------
	
	// Completes the typed text with the first item of the combo box that
	// starts with it.
	private final void autoCompleteBox(JComboBox cBox, String text) {
		if (!autoComplete) {
			autoComplete = true;
			return;
		}
		// Empty text matches the first item, because every string starts with "".
		for (int i = 0; i < cBox.getItemCount(); i++) {
			Object elem = cBox.getItemAt(i);
			String s = elem.toString();
			if (s.equals(text)) {
				// Exact match, just return
				return;
			} else // Complete with the first item that starts with the text
			if (s.startsWith(text)) {
				JTextComponent comp;
				Caret caret;
				cBox.setSelectedIndex(i);
				comp = (JTextComponent)cBox.getEditor().getEditorComponent();
				comp.setText(s);
				// Select the text from text.length() to s.length()
				caret = comp.getCaret();
				// The caret ends at the typed length with the rest selected, so the next keystroke
				// replaces it. For example, typing "ab" against "abc" selects the range 2..3.
				caret.setDot(s.length());
				caret.moveDot(text.length());
				return;
			}
		}
	}
	
	// This method iterates through all of the combo boxes and forces
	// each one to filter the text from the given textfield
	private final void fireFilter(String text) {
		Iterator iter = combos.iterator();
		while (iter.hasNext()) {
			// Every registered box must be a DefaultTextEditor, otherwise this cast throws.
			DefaultTextEditor dtb = (DefaultTextEditor)iter.next();
			dtb.filter(text, true);
		}
	}
	
	public static final Vector getComboBoxes(ComboAutoComplete completer) {
		return completer.combos;
	}
	
	public static final void completeIn(ComboAutoComplete completer, JComboBox cBox, String text) {
		completer.autoCompleteBox(cBox, text);
	}
}

/*
 * Builds a fixed-size dialog with a tabbed content area above right-aligned OK and Cancel buttons,
 * recording the outcome in result as 0 for OK and -1 otherwise. buildUi must run before
 * showDialog, since it creates the buttons, panels and listeners, and it needs AppContext.messages
 * set for the button labels. Subclasses can override canClose to keep the dialog open when OK is
 * pressed.
 */
package news2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class OkCancelDialog extends BaseDialog {

    static {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at -1 so a dialog closed without pressing OK reports cancel.
     */
    public int result = -1;
    public JButton okButton;
    public JButton cancelButton;
    public JPanel contentPanel;
    public JPanel buttonPanel;
    public JTabbedPane tabs;
    public JFrame owner;

    public OkCancelDialog(JFrame owner, String title) throws HeadlessException {
        super(owner, title);
        this.owner = owner;
    }

    /**
     * Returns result as it stands once show() returns; it reflects the pressed button only if
     * show() blocks until the dialog is disposed.
     */
    public final int showDialog() {
        show();

        return result;
    }

    public void buildUi() {
        // Make the dialog non-resizable
        setResizable(false);

        // Set the window decoration style of the owner's root pane
        owner.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);

        // Set the default size and location
        setSize(new Dimension(505, 420));
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // Offsets the top-left corner from the screen centre; on a 1920x1080 screen this gives
        // (960-247, 540-178) = (713, 362).
        setLocation((size.width / 2) - 247, (size.height/2) - 178);

        // Setup the ok/cancel buttons
        cancelButton = new JButton(AppContext.messages.getString("label.button.cancel"));
        okButton = new JButton(AppContext.messages.getString("label.button.ok"));

        okButton.setMaximumSize(new Dimension(101, 25));
        okButton.setMinimumSize(new Dimension(101, 25));
        okButton.setPreferredSize(new Dimension(101, 25));

        cancelButton.setMaximumSize(new Dimension(101, 25));
        cancelButton.setMinimumSize(new Dimension(101, 25));
        cancelButton.setPreferredSize(new Dimension(101, 25));

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);

        // Add the action listeners
        ActionListener okAction = new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // result is set before canClose runs, so a vetoed OK leaves 0 until Cancel or
                // closing the window resets it to -1.
                result = 0;
                if( canClose() ) {
                    dispose();
                }
            }
        };

        ActionListener cancelAction = new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                result = -1;
                dispose();
            }
        };

        okButton.addActionListener(okAction);
        cancelButton.addActionListener(cancelAction);

        // Closing the dialog window cancels it, as the Cancel button does.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                result = -1;
                dispose();
            }
        });
        
        // Add the content/button panels
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(4, 4, 4, 4);

        contentPanel = new JPanel(new GridBagLayout());
        tabs = new JTabbedPane(JTabbedPane.TOP);
        contentPanel.add(tabs, gbc);

        // The same constraints object is reused for the button panel, so weightx 1 and weighty 0
        // carry over to it.
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 4, 4);

        contentPanel.add(buttonPanel, gbc);
    }

    /**
     * The default accepts every OK press; an override returning false keeps the dialog open.
     */
    public boolean canClose() {
        return true;
    }
}

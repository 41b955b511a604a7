package news2;

import java.awt.Container;
import java.awt.Font;

import javax.swing.JPanel;

public final class ComponentFonts {
  
  /**
   * Change all of the fonts for the components within the container panel
   * and recursively all of the component panels to be regular.
   * 
   * @param panel the panel to reset and possibly recurse
   */
  public static final void resetFonts(Container panel) {
    // Recursion goes only into JPanel. Other containers get their own font changed, but their
    // children are left as they are.
    for( int i = panel.getComponentCount()-1; i >= 0; i-- ) {
      java.awt.Component comp = panel.getComponent(i);
      if( comp == null )
        continue;
        
      if( !( comp instanceof JPanel ) ) {
        Font font = comp.getFont();
        // deriveFont keeps the family and size and changes only the style.
        comp.setFont(font.deriveFont(Font.PLAIN));
      } else
        resetFonts((JPanel)comp);
    }
  }
}

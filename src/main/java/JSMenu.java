/*
 * Lays out one horizontal row: the comp panels from the left in array order, then an empty white
 * label that takes all spare width, then the compr panels, which are thereby pushed against the
 * right edge.
 */
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.JeliPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/**
*   Draws the menu of choices on current frame for Java Simulator
*/

public class JSMenu extends Panel  {

   public JSMenu( JeliPanel[] comp, JeliPanel[] compr )  {
      GridBagLayout gridBag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      int i;

      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.BOTH;

      setLayout(gridBag);

      for( i = 0; i < comp.length; i++ ) {
         gridBag.setConstraints(comp[i], c);
         add(comp[i]);
         c.gridx++;
         }

      // Only the spacer gets weight 1.0, and weightx is reset to 0.0 after it, so extra width
      // never goes to the real panels.
      c.weightx=1.0;
      JeliButton glue = new JeliLabel("");
      glue.setBorderType(0);
      glue.setBackground(Color.white);
      gridBag.setConstraints(glue, c);
      add(glue);
      c.gridx++;

      c.weightx=0.0;
      for( i = 0; i<compr.length; i++) {
         gridBag.setConstraints(compr[i], c);
         add(compr[i]);
         c.gridx++;
         }

      setBackground(Color.white);

   }  // JSMenu constructor
}

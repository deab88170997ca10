/*
 * Static helpers that turn plain values into Swing components and add them to a container in array
 * order. createObject chooses by type: components pass through unchanged, Button descriptions and
 * null go to createButton, icons become image labels, and anything else becomes a label showing
 * its toString text.
 */
package ua.ralleren.util;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import ua.ralleren.util.gui.Button;

public class GuiUtils {
	
	private GuiUtils(){
		
	}
	
	public static JComponent alignToTop(JComponent component){
		return alignTo("North", component);
	}

	public static JComponent alignTo(String to, JComponent component){
		JPanel p = new JPanel(new BorderLayout());
		p.add(to, component);
		return p;
	}

	public static JComponent addObjectArray(JComponent c, Object objects[]){
		for(Object b : objects){
			c.add(createObject(b));
		}
		return c;
	}

	public static JComponent addButtonArray(JComponent container, Button[] buttons){
		for(Button b : buttons){
			container.add(createButton(b));
		}
		return container;
	}

	public static JComponent createObject(Object object){
		if(object instanceof JComponent){
			return (JComponent)object;
		}else if(object instanceof Button || object == null){
			return createButton((Button)object);
		}else if(object instanceof ImageIcon){
			return new JLabel((ImageIcon)object);
		}else{
			return new JLabel(object.toString());
		}
	}

	public static JComponent createButton(Button button){
		if(null == button){
			return new JSeparator();
		}
		// When a label is set, the label constructor is used and the icon is not shown; the icon
		// appears only on buttons that have no label.
		JButton jbutton = button.getLabel() == null ? new JButton(button.getIcon()) : new JButton(button.getLabel());
		jbutton.addActionListener(button.getListener());
		if(null != button.getIcon() && null == button.getLabel()){
			jbutton.setIcon(button.getIcon());
		}
		return jbutton;
	}

	
}

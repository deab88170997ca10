/*
 * Abstract Swing panel base that builds menus, popup menus and a toolbar from a ResourceBundle,
 * wires them to listeners looked up by name in a ListenerMap, and saves or loads one Serializable
 * object with Java serialization through a file chooser. Subclasses must set bundle and actions
 * before calling any builder, since every builder reads keys from bundle and looks listeners up in
 * actions. The file field remembers the last chosen file so later saves can skip the dialog. The
 * chooser is created on the first save or load and reused after that.
 */
package ua.ralleren.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

public abstract class InterfaceManager extends JPanel {
	
	/**
	 * Supplies labels, action names, image paths and error texts; keys are an element name plus a
	 * suffix such as "-label" or "-action".
	 */
	protected ResourceBundle bundle;
	
	/**
	 * Last file saved to or loaded from; while it is null, the next save shows a dialog.
	 */
	protected File file;
	
	/**
	 * getToolBar assigns toolbar; getMenu returns a new local bar and does not assign menuBar.
	 */
	protected JToolBar toolbar;
	protected JMenuBar menuBar;
	
	protected ListenerMap actions;
	
	private JFileChooser fileChooser;

	/**
	 * Accepts directories, so the chooser can still navigate into them, and files whose
	 * lower-cased name ends with the extension, so only a lower-case extension can match.
	 */
	private class SimpleFileFilter extends FileFilter {
		
		private String extension, description;
		
		public SimpleFileFilter(String description, String extension){
			this.extension = extension;
			// With description "Drawing" and extension "drw", the chooser shows "Drawing (*.drw)".
			this.description = description + " (*." + extension + ")";
		}
		
		@Override
		public boolean accept(File f) {
			return f.isDirectory() || f.getName().toLowerCase().endsWith(this.extension);
		}

		@Override
		public String getDescription() {
			return this.description;
		}
		
	}

	private JFileChooser createFileChooser(){
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.addChoosableFileFilter(new SimpleFileFilter(bundle.getString("file-type"), bundle.getString("file-prefix")));
		return fileChooser;
	}

	protected void saveObject(Serializable object, boolean ask){
		if(fileChooser == null){
			this.fileChooser = createFileChooser();
		}
		// ask forgets the remembered file, which forces the dialog as in a save-as.
		if(ask){
			this.file = null;
		}
		// With a remembered file the dialog is skipped; otherwise the write happens only if the
		// user approves a file.
		if(this.file != null || fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
			if(this.file == null){
				this.file = fileChooser.getSelectedFile();
			}
			// try-with-resources closes both streams; on an IOException the stack trace is
			// printed, an error dialog is shown, and file still points at the path that failed.
			try(FileOutputStream writer = new FileOutputStream(this.file);
					ObjectOutputStream stream = new ObjectOutputStream(writer)){
				stream.writeObject(object);
			}catch(IOException ex){
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, bundle.getString("error-write"), bundle.getString("window-label"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected Serializable loadObject(){
		if(fileChooser == null){
			this.fileChooser = createFileChooser();
		}
		if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
			try{
				// The file is remembered before reading, so it stays set even if reading fails.
				this.file = fileChooser.getSelectedFile();
				try(FileInputStream reader = new FileInputStream(file);
						ObjectInputStream stream = new ObjectInputStream(reader)){
					return (Serializable)stream.readObject();
				}
			}catch(Exception ex){
				JOptionPane.showMessageDialog(this, bundle.getString("error-read"), bundle.getString("window-label"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return null;
	}

	protected JMenuBar getMenu(String key){
		JMenuBar menuBar = new JMenuBar();
		// key-menubar lists menu names separated by spaces; each name needs name-label and
		// name-menu, and each item in name-menu needs item-label and item-action, the name of a
		// listener in actions.
		for(String element : bundle.getString(key + "-menubar").split(" ")){
			JMenu menu = new JMenu(bundle.getString(element + "-label"));
			for(String item : bundle.getString(element + "-menu").split(" ")){
				JMenuItem mitem = new JMenuItem(bundle.getString(item + "-label"));
				mitem.addActionListener(actions.getListener(bundle.getString(item + "-action")));
				menu.add(mitem);
			}
			menuBar.add(menu);
		}
		return menuBar;
	}

	protected JPopupMenu getPopupMenu(String key){
		JPopupMenu menu = new JPopupMenu();	
		for(String item : bundle.getString(key + "-menu").split(" ")){
			// Empty tokens, which split produces for doubled or leading spaces, are skipped.
			if(item.length() != 0){
				JMenuItem mitem = new JMenuItem(bundle.getString(item + "-label"));
				mitem.addActionListener(actions.getListener(bundle.getString(item + "-action")));
				menu.add(mitem);
			}
		}
		return menu;
	}

	protected JToolBar getToolBar(String key){
		// Each call replaces the stored toolbar, so getToolbar returns the one built most
		// recently.
		toolbar = new JToolBar("Tool Box");
		for(String element : bundle.getString(key + "-toolbar").split(" ")){
			// A lone comma token adds a separator; any other token needs element-image, a resource
			// path resolved against the runtime class, plus element-label for the tooltip and
			// element-action.
			if(element.equals(",")){
				toolbar.addSeparator();
			}else{
				JButton button = new JButton(new ImageIcon(this.getClass().getResource(bundle.getString(element + "-image"))));
				button.setToolTipText(bundle.getString(element + "-label"));
				button.addActionListener(actions.getListener(bundle.getString(element + "-action")));
				toolbar.add(button);
			}
		}
		return toolbar;
	}

	private static class PopupListener extends MouseAdapter {
		
		JPopupMenu popup;
		
		public PopupListener(JPopupMenu popup){
			this.popup = popup;
		}
		
		@Override
		public void mousePressed(MouseEvent e){
			showPopup(e);
		}
	
		@Override
		public void mouseReleased(MouseEvent e){
			showPopup(e);
		}
	
		private void showPopup(MouseEvent e){
			if(e.isPopupTrigger()){
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Adds the listener to the component and then recursively to each descendant, so the popup
	 * opens wherever the user clicks inside the tree; calling it twice adds a second listener to
	 * every component.
	 */
	public static void addPopupTo(Component c, JPopupMenu menu){
		if(c instanceof Container){
			Container container = (Container)c;
			c.addMouseListener(new PopupListener(menu));
			for(Component component : container.getComponents()){
				InterfaceManager.addPopupTo(component, menu);
			}
		}else{
			c.addMouseListener(new PopupListener(menu));
		}
	}

	public JPanel getPanel(){
		return this;
	}

	public JToolBar getToolbar() {
		return toolbar;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public ListenerMap getActions() {
		return this.actions;
	}
	
}
